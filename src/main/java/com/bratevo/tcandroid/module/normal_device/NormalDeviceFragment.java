/*
 * Base class for normal-device fragments that adds helpers to show or remove a notification
 * fragment. showNoti and closeNoti go through the fragment manager of the module returned by
 * getModule(25). They do nothing when that module has no activity or its activity is finishing.
 * showNoti2 and closeNoti2 use the fragment manager of a parent passed by the caller and do
 * nothing when it has none. Every helper first gives the fragment the same empty state listener,
 * then commits with commitAllowingStateLoss.
 */
package com.bratevo.tcandroid.module.normal_device;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public abstract class NormalDeviceFragment extends EventFragment {

  /**
   * Ignores every state change it receives.
   */
  private DefaultFragment.OnFragmentStateListener mNotiFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
    @Override
    public void onState(DefaultFragment fragment, ITCData.FragmentState state) {}
  };

  protected void showNoti(Fragment fragment){
    // The module must be a Fragment or this cast throws ClassCastException, and its live activity
    // is required because its fragment manager runs the transaction.
    Fragment NormalFragment = (Fragment)TCApp.getInstance().getModuleManager().getModule(25);
    if(NormalFragment.getActivity() == null || NormalFragment.getActivity().isFinishing() == true)
      return;

    FragmentManager fragmentManager = NormalFragment.getFragmentManager();

    FragmentTransaction fragmentTransaction;
    if (fragment != null) {
      ((DefaultFragment)fragment).setOnFragmentStateListener(mNotiFragmentStateListener);
      fragmentTransaction = fragmentManager.beginTransaction();

      // Replace removes whatever occupies normaldev_noti, so only the new fragment remains there;
      // the tag lets callers find it with findFragmentByTag.
      fragmentTransaction.replace(R.id.normaldev_noti, fragment, "NOR_DEV_NOTI");
      // Lets the change go through even after the activity has saved its state, but the change can
      // then be lost if that state is restored.
      fragmentTransaction.commitAllowingStateLoss();
    }
  }

  protected void showNoti2(Fragment parentFragment, Fragment fragment){
    if(fragment == null)
      return;

    FragmentManager fragmentManager = parentFragment.getFragmentManager();

    if(fragmentManager == null) // fragment inner module is detached.
      return;

    FragmentTransaction fragmentTransaction;
    if (fragment != null) {
      ((DefaultFragment)fragment).setOnFragmentStateListener(mNotiFragmentStateListener);
      fragmentTransaction = fragmentManager.beginTransaction();

      // Uses the layout_noti container inside the parent's fragment manager rather than
      // normaldev_noti.
      fragmentTransaction.replace(R.id.layout_noti, fragment, "NOR_DEV_NOTI");
      fragmentTransaction.commitAllowingStateLoss();
    }
  }

  protected void closeNoti(Fragment fragment){
    Fragment NormalFragment = (Fragment)TCApp.getInstance().getModuleManager().getModule(25);
    if(NormalFragment.getActivity() == null || NormalFragment.getActivity().isFinishing() == true)
      return;

    FragmentManager fragmentManager = NormalFragment.getFragmentManager();

    FragmentTransaction fragmentTransaction;
    if (fragment != null) {
      ((DefaultFragment)fragment).setOnFragmentStateListener(mNotiFragmentStateListener);
      fragmentTransaction = fragmentManager.beginTransaction();

      // Removes this exact instance only; a different fragment under the same tag stays.
      fragmentTransaction.remove(fragment);
      fragmentTransaction.commitAllowingStateLoss();
    }
  }

  protected void closeNoti2(Fragment parentFragment, Fragment fragment){
    if(fragment == null)
      return;

    FragmentManager fragmentManager = parentFragment.getFragmentManager();

    if(fragmentManager == null) // fragment inner module is detached.
      return;

    FragmentTransaction fragmentTransaction;
    if (fragment != null) {
      ((DefaultFragment)fragment).setOnFragmentStateListener(mNotiFragmentStateListener);
      fragmentTransaction = fragmentManager.beginTransaction();

      fragmentTransaction.remove(fragment);
      fragmentTransaction.commitAllowingStateLoss();
    }
  }

  public NormalDeviceFragment(ViewType type, ActionType action) {
    super(type, action);
  }
}
