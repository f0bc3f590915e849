/*
 * Tags each collected value with barKey as its index and sends it into the channel; the send
 * suspends while the channel can't accept, then yield lets other coroutines run.
 */
package app.galrator.android.ui

import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelCollector(private val channel: SendChannel<IndexedValue<Any?>>, private val barKey: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        channel.send(IndexedValue(barKey, value))
        yield()
    }
}
