// Stands in for the maker's web container kit: the page listeners a holder hands to its fragment, dialog or view.
package com.bytedance.android.anniex.base.container.listener

interface AnnieXFragmentListener

interface AnnieXDialogListener

interface AnnieXViewListener
