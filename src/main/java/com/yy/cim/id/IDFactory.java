/*
 * Converts user and group identifiers to and from strings of the form prefix_number, e.g.
 * "user_42" or "group_7". fromString splits on "_" and picks the type by prefix. toString picks
 * the prefix by runtime type, so the two methods round-trip.
 */
package com.yy.cim.id;

import android.annotation.SuppressLint;

import com.yy.cim.CIM;
import com.yy.cim.services.UserService;

import junit.framework.Assert;

/**
 * 供上层用户ID与String相互转换，便于业务使用
 */
public final class IDFactory {

    public static Identifiable fromString(String str) {
        // "user_42" splits into ["user", "42"]; any other count of parts, as in "a_b_1", fails the
        // assertion below.
        String[] components = str.split("_");
        Assert.assertEquals("id描述字符串格式错误: " + str, 2, components.length);

        String idType = components[0];
        // A non-numeric part such as "user_x" throws NumberFormatException here.
        long idVal = Long.parseLong(components[1]);

        switch (idType) {
            case UserPrefix:
                // Users come from UserService rather than being built here, while groups are
                // created directly.
                return CIM.getService(UserService.class).acquireUser(idVal);
            case GroupPrefix:
                return new Group(idVal);
            default:
                // Assert.fail throws, so the null return only satisfies the compiler.
                Assert.fail("未支持的id类型: " + idType);
                return null;
        }
    }

    @SuppressLint("DefaultLocale")
    @SuppressWarnings("ConstantConditions")
    public static String toString(Identifiable identifiable) {
        String idType = null;
        // User is checked first, so an object that is both gets the user prefix; a null argument
        // leaves idType null and fails the assertion.
        if (identifiable instanceof User) {
            idType = UserPrefix;
        } else if (identifiable instanceof Group) {
            idType = GroupPrefix;
        }

        Assert.assertNotNull("BUGY! 未处理的id类型: " + identifiable, idType);
        return String.format("%s_%d", idType, identifiable.getId());
    }

    private static final String UserPrefix = "user";
    private static final String GroupPrefix = "group";
}
