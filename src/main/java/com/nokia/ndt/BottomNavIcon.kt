package com.nokia.ndt

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.nokia.ndt.presentation.BottomNavItem

/**
 * This function shows the filled or outlined icon for the selected or unselected item in the bottom navigation bar.
 * @param isSelected [Boolean] The property is true if the icon is for currently selected item on the navigation bar.
 * @param isDarkTheme [Boolean] Check for dark mode if it is enabled then icon is shown in dark theme otherwise light theme.
 */
@Composable
internal fun BottomNavIcon(isSelected: Boolean, item: BottomNavItem, isDarkTheme: Boolean) {
    // A resource id of 0 means the item uses its ImageVector icon instead of a vector resource
    val navIcon = if (isSelected) {
        // Icon for the selected state, taken from the resource when iconId is non-zero.
        if (item.iconId != 0) ImageVector.vectorResource(id = item.iconId ?: 0) else item.icon
    } else {
        if (item.iconOutlineId != 0) ImageVector.vectorResource(id = item.iconOutlineId ?: 0) else item.iconOutline
    }
    // The tint rules match BottomNavLabel's text color, so icon and label always share one color.
    val tint: Color =
        if (isSelected) {
            if (isDarkTheme) MaterialTheme.colors.onPrimary else MaterialTheme.colors.primary
        } else {
            // In dark theme, unselected items use onPrimary at 40% alpha rather than a separate
            // palette color.
            if (isDarkTheme) MaterialTheme.colors.onPrimary.copy(alpha = 0.4f) else MaterialTheme.colors.secondaryVariant
        }
    // The raw title is the content description here, while BottomNavLabel resolves it as a
    // resource name.
    Icon(
        imageVector = navIcon,
        contentDescription = item.title,
        tint = tint
    )
}
