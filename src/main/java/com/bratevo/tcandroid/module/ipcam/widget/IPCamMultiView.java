/*
 * A fragment that shows one IPCam per camera id in up to four fixed FrameLayout slots of the
 * multi-view layout. init builds the views when the view hierarchy is created, and onDestroyView
 * stops them all in parallel threads and waits for them before emptying the slots.
 */
package com.bratevo.tcandroid.module.ipcam.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.ipcam.IPCamMainModule;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class IPCamMultiView extends DefaultFragment {

    private IPCamMainModule pMain;
    /**
     * Each id is passed to IPCam.update as the camera index. The no-argument constructor leaves
     * this empty, so no views are created and pMain stays null.
     */
    private ArrayList<Integer> camids = new ArrayList<Integer>();
    public View mRoot;
    private IPCam[] ipCamView;

    private FrameLayout[] id_ipcam_module_ipcam_view;

    public IPCamMultiView() {
    }

    public IPCamMultiView(IPCamMainModule pMain, ArrayList<Integer> camids) {
        this.pMain = pMain;
        this.camids = camids;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.ipcam_module_multi_view, container, false);
        init();
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void freeResource() {
        log.debug("[devtrace] freeResource start");
        if ((ipCamView != null) && (ipCamView.length >= 1)) {
            // One thread per view lets the protocol teardowns run in parallel. Joining them all
            // means freeResource returns only after each stop has finished; an interrupted join is
            // printed and the loop moves on.
            ArrayList<Thread> threads = new ArrayList<Thread>();
            for (int i = 0; i < ipCamView.length; i++) {
                ReleaseRunnableImpl releaseRunnableImpl = new ReleaseRunnableImpl(i);
                Thread thread = new Thread(releaseRunnableImpl);
                thread.start();
                threads.add(thread);
            }

            log.debug("[devtrace] freeResource thread start complete");
            for (Thread thread : threads) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            log.debug("[devtrace] freeResource fin.");
        }
        else {
            log.debug("[devtrace] freeResource ipCamView is null");
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void onDestroyView() {
        log.print("[devtrace] onDestroyView start");
        super.onDestroyView();

        freeResource();

        if (id_ipcam_module_ipcam_view != null) {
            // The loop is bounded by the number of cameras, so slots beyond it are left as they
            // are; init always creates both arrays together.
            for (int i = 0; i < ipCamView.length; i++) {
                id_ipcam_module_ipcam_view[i].removeAllViews();
            }
        }

        log.print("[devtrace] onDestroyView complete");
    }

    private void init() {

        // Exactly four slots, so camids must hold at most four ids, or the slot index below goes
        // out of bounds.
        id_ipcam_module_ipcam_view = new FrameLayout[4];
        id_ipcam_module_ipcam_view[0] = (FrameLayout) mRoot.findViewById(R.id.id_ipcam_module_ipcam_view_1);
        id_ipcam_module_ipcam_view[1] = (FrameLayout) mRoot.findViewById(R.id.id_ipcam_module_ipcam_view_2);
        id_ipcam_module_ipcam_view[2] = (FrameLayout) mRoot.findViewById(R.id.id_ipcam_module_ipcam_view_3);
        id_ipcam_module_ipcam_view[3] = (FrameLayout) mRoot.findViewById(R.id.id_ipcam_module_ipcam_view_4);

        ipCamView = new IPCam[camids.size()];
        for (int i = 0; i < camids.size(); i++) {
            int camid = camids.get(i);

            ipCamView[i] = new IPCam(mApp);
            // update runs before addView, so the host and protocol are set before the view's first
            // sizing and layout, which call into them.
            ipCamView[i].update(pMain, camid);
            id_ipcam_module_ipcam_view[i].addView(ipCamView[i]);
        }
    }

    private class ReleaseRunnableImpl implements Runnable {

        int camIndex;

        public ReleaseRunnableImpl(int camIndex) {
            this.camIndex = camIndex;
        }

        @Override
        public void run() {
            log.debug("[devtrace] ReleaseRunnableImpl start " + camIndex);
            // Indexes the shared view array, which stays unchanged during freeResource, so each
            // thread stops its own camera.
            ipCamView[camIndex].stop();
            log.debug("[devtrace] ReleaseRunnableImpl complete " + camIndex);
        }
    }
}
