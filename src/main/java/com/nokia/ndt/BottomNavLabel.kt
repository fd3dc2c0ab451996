package com.nokia.ndt

import android.content.Context
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.res.stringResource
import com.nokia.ndt.presentation.BottomNavItem

/**
 * It shows the item name corresponding to bottom navigation bar item. The font modifications are done for each navigation item.
 * @param item [BottomNavItem] describes an items on the navigation bar.
 * @param isSelected [Boolean] The property is true if the label is for currently selected item on the navigation bar.
 * @param isDarkTheme [Boolean] Check for dark mode if it is enabled then title is shown in dark theme otherwise light theme.
 * @param fontSize [TextUnit][TextUnit] Shows the text for item on bottom navigation bar bases on the FontSize.
 */
@Composable
internal fun BottomNavLabel(
    context: Context,
    item: BottomNavItem, isSelected: Boolean, isDarkTheme: Boolean, fontSize :TextUnit
) {
    val pureTitleRegular = FontFamily(Font(R.font.nokia_pure_text_rg))
    // Weight 500 is medium, applied to the single regular font in this family.
    val fontWeight = FontWeight(500)
    // Same selected, unselected and dark-theme color choices as BottomNavIcon, so label and icon
    // stay visually paired.
    val textColor: Color =
            if (isSelected) {
                if (isDarkTheme) MaterialTheme.colors.onPrimary else MaterialTheme.colors.primary
            } else {
                if (isDarkTheme) MaterialTheme.colors.onPrimary.copy(alpha = 0.4f) else MaterialTheme.colors.secondaryVariant
            }

    // item.title is a resource name, not display text; it is turned into a string id through
    // getResourceIdByName.
    Text(
        text = stringResource(id= getResourceIdByName(context,item.title)),
        style = TextStyle(
            color = textColor,
            fontSize = fontSize,
                fontWeight = fontWeight,
                fontFamily = pureTitleRegular,
                textAlign = TextAlign.Center
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
