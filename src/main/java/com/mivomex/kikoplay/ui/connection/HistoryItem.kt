/*
 * Draws one row of the connection history: host and port, when it was last connected, and a delete
 * button. The row tap and the delete button both come from the caller, and both are disabled while
 * isConnecting is true.
 */
package com.mivomex.kikoplay.ui.connection

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mivomex.kikoplay.data.local.entity.ConnectionEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One server connected to before; taps are ignored while a connection is being made. */
@Composable
fun HistoryItem(item: ConnectionEntity, isConnecting: Boolean, onConnect: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(enabled = !isConnecting, onClick = onConnect)) {
        Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("${item.host}:${item.port}", style = MaterialTheme.typography.titleMedium)
                // lastConnectedAt is read as epoch milliseconds and shown as year-month-day
                // hour:minute in the device's default locale and time zone; a new formatter is
                // created on each recomposition.
                Text(
                    "上次连接 " + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(item.lastConnectedAt)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The icon is the deleteIcon lambda from ConnectionScreen's shared singletons, cast to
            // the content slot's type.
            IconButton(
                onClick = onDelete,
                enabled = !isConnecting,
                content = `ComposableSingletons$ConnectionScreenKt`.deleteIcon.uncheckedCast()
            )
        }
    }
}
