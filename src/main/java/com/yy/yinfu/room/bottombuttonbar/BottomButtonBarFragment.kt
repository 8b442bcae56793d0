/*
 * Hosts the bottom button bar layer: it inflates its layout, builds a BottomButtonBarController
 * over the inflated root and the child fragment manager, and passes template updates, resume,
 * pause and destroy on to that controller. A new controller is made each time the view is created,
 * and the previous one is given onDestory first. Its view model comes from getLayerViewModel.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.yy.yinfu.room.R
import com.yy.yinfu.room.template.TemplateLayer

/**
 * 底部按钮栏碎片
 */
class BottomButtonBarFragment : TemplateLayer<BottomButtonBarViewModel>(){
    private var bottomButtonBarController:BottomButtonBarController?=null;

    companion object {
        fun newInstance(): TemplateLayer<BottomButtonBarViewModel> {
            return BottomButtonBarFragment();
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_bottombuttonbar_fragment;
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // contentView is kept because onViewCreated casts it to ViewGroup for the controller, and
        // attachToRoot is false because the fragment manager attaches the view itself.
        contentView = inflater.inflate(getLayoutId(), container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Releases any controller bound to an earlier, discarded view before a new one replaces
        // it.
        bottomButtonBarController?.onDestory()
        bottomButtonBarController = BottomButtonBarController(context!!,contentView as ViewGroup,childFragmentManager)
    }

    override fun obtainViewModule(): BottomButtonBarViewModel {
        return getLayerViewModel(BottomButtonBarViewModel::class.java)
    }

    override fun onTemplateLayerUpdate() {
        super.onTemplateLayerUpdate()
        // The safe call drops updates that arrive before onViewCreated has made a controller.
        bottomButtonBarController?.onTemplateLayerUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        bottomButtonBarController?.onDestory()
    }

    override fun onResume() {
        super.onResume()
        bottomButtonBarController?.onResume()
    }

    override fun onPause() {
        super.onPause()
        bottomButtonBarController?.onPasue()
    }
}
