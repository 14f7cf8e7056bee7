/*
 * Builds a group's display name from its member list.
 */
package com.velvato.gstonechat.util;

import com.velvato.common.context.AppContext;
import com.velvato.gstonechat.data.MemberInfo;

import java.util.ArrayList;

public class CommonUtils {

    /**
     * Builds a space-separated name from the members other than the current user, e.g. with
     * members A, B and me it gives "A B". A single member gives that member's name, even if it is
     * the current user.
     */
    public static String formatGroupName(ArrayList<MemberInfo> members) {
        StringBuffer buffer = new StringBuffer();
        if (members.size() == 0) {
            return "";
        } else if (1 == members.size()) {
            return members.get(0).getName();
        } else {
            // Each member's mid is compared with this uri and must be non-null, since equals is
            // called on it; two or more entries that are all the current user give an empty name.
            String mid = AppContext.getCurrentUser().getUri();
            for (int i = 0; i < members.size(); i++) {
                MemberInfo member = members.get(i);
                if (!member.getMid().equals(mid)) {
                    if (buffer.length() == 0) {
                        buffer.append(member.getName());
                    } else {
                        buffer.append(" " + member.getName());
                    }
                }
            }
            return buffer.toString();
        }
    }
}
