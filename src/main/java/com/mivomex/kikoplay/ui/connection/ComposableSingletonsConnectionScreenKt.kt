/*
 * Holds the fixed pieces of the connection screen as shared composable lambdas: title, icons,
 * field labels, a list header and button contents. None of them captures state, so each is built
 * once when the object is first used and then reused on every recomposition. Most wrap their body
 * with composableLambdaInstance under a fixed key and cast it to the plain (Composer, Int)
 * function type. The lazy-item and row variants take a receiver scope they ignore and go through
 * uncheckedCast instead. Callers only read the fields, so no call order matters.
 */
package com.mivomex.kikoplay.ui.connection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Static composable lambdas shared by the connection screen.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ConnectionScreenKt` {
    /**
     * The key lets the runtime tell this lambda apart from the others, and false marks it
     * untracked because its body reads nothing that can change.
     */
    internal val titleText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1051654877,
        false,
        @Composable {
            Text(text = "连接 PC")
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The AutoMirrored arrow flips in right-to-left layouts, and the description gives screen
     * readers a label for an icon-only button.
     */
    internal val backIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1950591869,
        false,
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回"
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The LazyItemScope receiver goes unused; it is there only so the lambda fits a lazy list item
     * slot.
     */
    internal val historyHeader: Function3<LazyItemScope, Composer, Int, Unit> = (
        @Composable { _: LazyItemScope ->
            Row(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The null description keeps screen readers on the text beside it; the icon is
                // 20dp with an 8dp gap before the title.
                Icon(
                    imageVector = Icons.Default.History,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "历史连接", style = MaterialTheme.typography.titleMedium)
            }
        }
    ).uncheckedCast()

    /**
     * A 16dp blank item that separates list sections; it has no content of its own.
     */
    internal val sectionSpacer: Function3<LazyItemScope, Composer, Int, Unit> = (
        @Composable { _: LazyItemScope ->
            Spacer(modifier = Modifier.height(16.dp))
        }
    ).uncheckedCast()

    /**
     * The description is this icon's only accessible label.
     */
    internal val disconnectIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        261115591,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.LinkOff,
                contentDescription = "断开连接"
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The RowScope receiver lets this fill a button's row content slot; it is not otherwise used.
     */
    internal val rescanText: Function3<RowScope, Composer, Int, Unit> = (
        @Composable { _: RowScope ->
            Text(text = "重新扫描")
        }
    ).uncheckedCast()

    /**
     * The icon gets a null description because the text after it already names the action.
     */
    internal val scanQrCodeContent: Function3<RowScope, Composer, Int, Unit> = (
        @Composable { _: RowScope ->
            Icon(
                imageVector = Icons.Default.QrCodeScanner,
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "扫描二维码")
        }
    ).uncheckedCast()

    internal val hostLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        871013748,
        false,
        @Composable {
            Text(text = "IP 地址")
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Fixed example text for display only; nothing here reads or parses it.
     */
    internal val hostPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -548310283,
        false,
        @Composable {
            Text(text = "192.168.1.100")
        }
    ) as Function2<Composer, Int, Unit>

    internal val portLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1219262429,
        false,
        @Composable {
            Text(text = "端口")
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The onSurfaceVariant tint keeps the delete icon muted next to primary-tinted elements.
     */
    internal val deleteIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2091837948,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "删除",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    ) as Function2<Composer, Int, Unit>
}
