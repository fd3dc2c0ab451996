/*
 * Draws a full-width rounded onboarding button whose tap moves one step forward through the
 * onboarding screens. The step is chosen from the route currently on top of the navigation back
 * stack, and the caller supplies only the label.
 */
package com.nokia.ndt.presentation.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.NdtNavItem

// composable-button used for onboarding
@Composable
fun PersonalizedButton(
    navController: NavHostController,
    buttonText: String
) {
    // The route is read during composition, not inside onClick, so it reflects the entry shown
    // when this button was last composed; it is null when the back stack is empty.
    val currentScreenRoute = navController.currentBackStackEntry?.destination?.route
    Button(
        onClick = {
            if (NdtNavItem.FirstUser.screenRoute == currentScreenRoute) {
                // FirstUser leads to OnboardingOne, and OnboardingOne leads to OnboardingTwo; on
                // any other route, including a null one, the tap does nothing.
                navController.navigate(NdtNavItem.OnboardingOne.screenRoute)
            } else if (NdtNavItem.OnboardingOne.screenRoute == currentScreenRoute) {
                navController.navigate(NdtNavItem.OnboardingTwo.screenRoute)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(43.dp),
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.secondary//it will apply to any content except text of button
        )
    ) {
        // The label's white color is fixed here rather than taken from the theme, so it stays
        // white whatever the secondary color is.
        Text(
            text = buttonText,
            color = Color(0xFFFFFFFF)
        )
    }
}
