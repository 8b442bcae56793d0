package com.yy.yinfu.login.activity;

import com.yy.yinfu.login.api.base.LoginType;

import kotlin.Metadata;

@Metadata
public final class LoginTypeSwitchMap {
    /**
     * Indexed by LoginType ordinal. Each value is a case number starting at 1; a type not assigned
     * below stays 0.
     */
    public static final int[] $SwitchMap$com$yy$yinfu$login$api$base$LoginType = new int[LoginType.values().length];
    public static final int[] $SwitchMap$com$yy$yinfu$login$api$base$LoginType$;

    static {
        $SwitchMap$com$yy$yinfu$login$api$base$LoginType[LoginType.QQ.ordinal()] = 1;
        $SwitchMap$com$yy$yinfu$login$api$base$LoginType[LoginType.WECHAT.ordinal()] = 2;
        $SwitchMap$com$yy$yinfu$login$api$base$LoginType[LoginType.PHONE.ordinal()] = 3;
        // This second table lists only WECHAT and QQ, so PHONE maps to 0 here.
        $SwitchMap$com$yy$yinfu$login$api$base$LoginType$ = new int[LoginType.values().length];
        $SwitchMap$com$yy$yinfu$login$api$base$LoginType$[LoginType.WECHAT.ordinal()] = 1;
        $SwitchMap$com$yy$yinfu$login$api$base$LoginType$[LoginType.QQ.ordinal()] = 2;
    }
}
