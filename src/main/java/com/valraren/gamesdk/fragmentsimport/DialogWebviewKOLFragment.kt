/*
 * Empty fragment with no layout, fields or overridden methods.
 */
package com.valraren.gamesdk.fragmentsimport

import androidx.fragment.app.Fragment

class DialogWebviewKOLFragment : Fragment()
