/*
 * Shows the first step on a fresh start. Routes the back button and the on-screen back area
 * through one path: the registered step first, then the fragment back stack, then finish. The
 * activity also makes itself SystemUtility's dialog host each time it resumes.
 */
package com.belrazo.activity

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentTransaction
import android.widget.RelativeLayout
import com.base.interfaces.OnFragmentBackListener
import com.base.utils.FGI
import com.base.utils.StatusBarUtils
import com.belrazo.fragment.AddDeviceFragment
import com.module.wdb80.R

/**
 * Hosts the WDB80 add-device steps in addDeviceMain_frame, starting with the choice of the
 * Wi-Fi setup mode.
 */
class AddDeviceActivity : FragmentActivity() {
    private var mOnFragmentBackListener: OnFragmentBackListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wdb80_activity_add_device)
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.color_3543BD)
        // After recreation the fragment manager restores the current step itself, and replacing it
        // would restart the flow.
        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.addDeviceMain_frame, AddDeviceFragment())
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.commit()
        }
        // If the layout has no back area, the lookup gives null and no handler is set.
        findViewById<RelativeLayout>(R.id.addDeviceBack_rl)?.setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume, so dialogs attach here again after returning from another screen.
        FGI.getActivity(this)
    }

    /**
     * The step in front registers itself here.
     */
    fun setOnFragmentBackListener(l: OnFragmentBackListener) {
        mOnFragmentBackListener = l
    }

    override fun onBackPressed() {
        // A step that returns true consumes the press, and nothing else happens.
        if (mOnFragmentBackListener != null && mOnFragmentBackListener!!.onBack()) {
            return
        }
        // Pops one step at a time, and finishes only when no step is left on the back stack.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }
}
