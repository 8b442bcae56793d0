/*
 * Toggles a teenager mode flag kept in the private preferences file checkTeenager under the key
 * checkTeenagerOpen, which defaults to false. The button label is set from the stored flag on
 * creation. Each click flips and commits the flag, then sets the label again, so the label tracks
 * what was last written.
 */
package com.yy.yinfu.home.setting

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.yy.yinfu.arch.BaseActivity
import com.yy.yinfu.home.R
import com.yy.yinfu.uilib.titlebar.CommonTitleBar

@Route(path = "/Home/SettingActivity/TeenagerActivity")
class TeenagerActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teenager)

        val settingBack = findViewById<CommonTitleBar>(R.id.teenager_back)
        settingBack.setListener { _, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
            }
        }
        //此处用到 SharedPreferences 保存
        var preference : SharedPreferences = getSharedPreferences("checkTeenager", Context.MODE_PRIVATE)
        // One editor is created here and reused by every click.
        var editPreference : SharedPreferences.Editor = preference.edit()
        var checkTeenagerOpen = preference.getBoolean("checkTeenagerOpen", false)

        var text = ""
        // Same mapping as the click handler: a stored true picks the first label, and false picks
        // the second.
        if (checkTeenagerOpen){
            text = "开启青少年模式"
        }else{
            text = "关闭青少年模式"
        }

        val teenagerButton = findViewById<Button>(R.id.teenager_button)
        teenagerButton.text = text

        findViewById<Button>(R.id.teenager_button).setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                // 先找到 SP 的存储 判断
                checkTeenagerOpen = preference.getBoolean("checkTeenagerOpen", false)
                if (!checkTeenagerOpen){
                    editPreference.putBoolean("checkTeenagerOpen", true)
                    // commit writes synchronously on the main thread before the label is updated.
                    editPreference.commit()
                    text = "开启青少年模式"
                }else{
                    editPreference.putBoolean("checkTeenagerOpen", false)
                    editPreference.commit()
                    text = "关闭青少年模式"
                }

                val teenagerButton = findViewById<Button>(R.id.teenager_button)
                teenagerButton.text = text
            }
        })
    }
}
