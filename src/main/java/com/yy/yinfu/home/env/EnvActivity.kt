/*
 * Wires each button of the debug layout to one EnvViewModel action through a map from view id to
 * action, so a new button needs only one new entry. Only the Flutter button reads input: the route
 * typed into env_route.
 */
package com.yy.yinfu.home.env

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.home.R

/**
 * The environment (debug) screen: a button for each of its view model's actions.
 */
@Route(path = "/Home/EnvActivity")
class EnvActivity : BaseVMActivity<EnvViewModel>() {

    override fun obtainViewModel(): EnvViewModel = obtainViewModel(EnvViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_env)
        val route = findViewById<EditText>(R.id.env_route)
        // The Flutter entry is a lambda rather than a method reference, so the route text is read
        // at click time and not when the map is built.
        mapOf<Int, () -> Unit>(
            R.id.env_join_room to viewModel::joinRoom,
            R.id.env_flutter to { viewModel.joinFlutter(route.text.toString()) },
            R.id.env_create_room to viewModel::createRoom,
            R.id.env_room_setting to viewModel::roomSetting,
            R.id.env_room_card to viewModel::roomShowCard,
            R.id.env_action_sheet to viewModel::showActionSheet,
            R.id.env_confirm to viewModel::showConfirmDialog,
            R.id.env_notice to viewModel::showNoticeDialog,
            R.id.env_edit to viewModel::showEditDialog,
            R.id.env_progress to viewModel::showProgressDialog,
            R.id.env_share to viewModel::showShareDialog,
            R.id.env_invite to viewModel::showInviteDialog,
            R.id.env_enter to viewModel::showEnterDialog
        ).forEach { (id, action) -> findViewById<View>(id).setOnClickListener { action() } }
    }
}
