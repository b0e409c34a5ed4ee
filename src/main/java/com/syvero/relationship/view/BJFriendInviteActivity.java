/*
 * Overrides the share content with one fixed entry holding a title, a description, an image value
 * and a download URL, tagged with the channel the caller asked for.
 */
package com.syvero.relationship.view;

import com.syvero.relationship.bean.ShareBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BJFriendInviteActivity extends FriendInviteActivity {

    @Override
    public ShareBean getShareBean(String shareChannel) {
        // 自定义toon分享样式
        ShareBean shareBean = new ShareBean();
        // ShareBean holds a list of maps, and here the list has exactly one map keyed by the
        // share-content field names.
        List<Map<String, Object>> list = new ArrayList<>();

        Map<String, Object> shareMap = new HashMap<>();
        shareMap.put("shareContentTitle", "泸州通-掌上享服务 政府在手边");
        shareMap.put("shareContentDescribe", "推荐你一个超实用的App，五险一金随时查，还有更多政务、便民服务，快来体验！下载地址：http://download.example/app/");
        shareMap.put("shareContentImageUrl", "2130838867");
        shareMap.put("shareChannel", shareChannel);
        String url = "http://a.app.qq.com/o/simple.jsp?" +
                "pkgname=com.syvero.luzhoutong";
        if ("shareWeiBo".equals(shareChannel)) {
            shareMap.put("shareContentUrl", url);
        } else if ("shareWeChat".equals(shareChannel) || "shareWeChatCircle".equals(shareChannel)) {
            shareMap.put("shareContentUrl", url);
        } else {
            shareMap.put("shareContentUrl", url);
        }
        list.add(shareMap);
        shareBean.setList(list);
        return shareBean;
    }
}
