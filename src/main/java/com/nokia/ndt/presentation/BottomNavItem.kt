package com.nokia.ndt.presentation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Tabs of the bottom bar. title is the name of the string resource shown as the label; an icon id
 * of 0 means the ImageVector icons are used.
 */
sealed class BottomNavItem(
    val screenRoute: String,
    val title: String,
    val icon: ImageVector,
    val iconOutline: ImageVector,
    val iconId: Int? = 0,
    val iconOutlineId: Int? = 0
) {
    object Cellular : BottomNavItem("Cellular", "Cellular", Icons.Filled.Phone, Icons.Outlined.Phone)
    object Wifi : BottomNavItem("Wifi", "Wifi", Icons.Filled.Share, Icons.Outlined.Share)
    object Device : BottomNavItem("Device", "Device", Icons.Filled.Info, Icons.Outlined.Info)
    object Settings : BottomNavItem("Settings", "Settings", Icons.Filled.Settings, Icons.Outlined.Settings)
}
