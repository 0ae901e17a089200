/*
 * Inflates the delete-account layout and wires its back button to the parent fragment manager's
 * back stack.
 */
package com.bytedance.trae.home.solo.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bytedance.trae.home.R

/** The delete-account page the account page opens; back returns to the account page. */
class DeleteAccountFragment : Fragment() {

    companion object {
        fun newInstance(): DeleteAccountFragment = DeleteAccountFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_delete_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pop returns to the account page only if this fragment was added with addToBackStack;
        // on an empty back stack the pop does nothing.
        view.findViewById<View>(R.id.btn_back).setOnClickListener { parentFragmentManager.popBackStack() }
    }
}
