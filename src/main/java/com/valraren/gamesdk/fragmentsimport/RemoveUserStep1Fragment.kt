/*
 * Empty fragment; AuthenActivity shows it for fragment_name frag_delete_user_info.
 */
package com.valraren.gamesdk.fragmentsimport

import androidx.fragment.app.Fragment

class RemoveUserStep1Fragment : Fragment()
