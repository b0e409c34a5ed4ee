/*
 * Share panel for the Beijing topic square, built on CommonSharePanel. dealData removes null
 * entries and any entry whose shareChannel is "shareToonCircle" from the loaded share list before
 * handing the list to the parent. doAddForumShareItem can insert a "shareToonForum" entry. That
 * entry copies its content fields from the first list entry and carries operator parameters built
 * by buildForumOperatorParams.
 */
package com.syvero.toon.third.share.view;

import android.app.Activity;
import android.text.TextUtils;

import com.syvero.toon.third.share.bean.ShareBean;
import com.syvero.toon.third.share.bean.ShareContentDealBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BJCommonSharePanel 北京话题广场的分享弹框
 */
public class BJCommonSharePanel extends CommonSharePanel {

    @Override
    public void initData(Activity activity, ShareBean bean) {
        super.initData(activity, bean);
    }

    /**
     * Acts only when the bean has more than two share entries and shareSource is 5, and it changes
     * the list in place through bean.getList().
     */
    private void doAddForumShareItem(Activity activity, ShareBean bean) {
        if (bean != null) {
            List<Map<String, Object>> list = bean.getList();
            if (list != null && list.size() > 2 && bean.getShareSource() == 5) {

                // The first entry supplies the title, description, image, links and logger fields
                // copied into the new forum entry.
                Map<String, Object> shareKeyValues = list.get(0);
                boolean hasXiaozu = false;
                String shareChannel;

                // Scans for an existing "shareToonForum" channel so the forum entry is not added a
                // second time.
                for (Map<String, Object> map : list) {
                    if (map.containsKey("shareChannel") && null != map.get("shareChannel")) {
                        shareChannel = (String) map.get("shareChannel");
                        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("shareToonForum")) {
                            hasXiaozu = true;
                            break;
                        }
                    }
                }

                if (!hasXiaozu) {
                    /**
                     * 构建小组参数对象
                     */
                    Map<String, Object> share2forumItem = new HashMap<>();


                    String shareContentTitle = (String) shareKeyValues.get("shareContentTitle");
                    String shareContentDescribe = (String) shareKeyValues.get("shareContentDescribe");
                    String shareContentImageUrl = (String) shareKeyValues.get("shareContentImageUrl");
                    String shareContentUrl = (String) shareKeyValues.get("shareContentUrl");

                    String shareToonProtocolUrl = (String) shareKeyValues.get("shareToonProtocolUrl");

                    Map<String, Object> shareOperatorParams = buildForumOperatorParams(activity, shareContentTitle, shareContentDescribe, shareContentImageUrl, shareContentUrl, shareToonProtocolUrl);

                    share2forumItem.put("shareContentTitle", shareContentTitle);
                    share2forumItem.put("shareContentDescribe", shareContentDescribe);
                    share2forumItem.put("shareContentImageUrl", shareContentImageUrl);
                    share2forumItem.put("shareContentUrl", shareContentUrl);

                    // The forum entry opens the forum selection route and carries the parameter
                    // map built above.
                    share2forumItem.put("shareChannel", "shareToonForum");
                    share2forumItem.put("shareOperatorUrl", "toon://forumProvider/JumpToSelectForumActivity");
                    share2forumItem.put("shareOperatorParams", shareOperatorParams);
                    share2forumItem.put("shareToonProtocolUrl", shareToonProtocolUrl);

                    share2forumItem.put("shareOperatorLoggerUrl", shareKeyValues.get("shareOperatorLoggerUrl"));
                    share2forumItem.put("shareOperatorLoggerParams", shareKeyValues.get("shareOperatorLoggerParams"));

                    //第三个位置 加进去
                    int index = 0;
                    // The check at the top already requires more than two entries, so index is 2
                    // here, and a list [a, b, c] becomes [a, b, forum, c].
                    if (list.size() > 2) {
                        index = 2;
                    }
                    bean.getList().add(index, share2forumItem);
                }

            }
        }
    }


    /**
     * 处理需要特殊处理的数据
     */
    @Override
    protected void dealData(List<Map<String, Object>> loadData) {
        // Kept entries go into a new list first, then loadData is cleared and refilled, so the
        // caller's own list object is filtered; for example [wechat, shareToonCircle, null, qq]
        // ends as [wechat, qq], with order kept.
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < loadData.size(); i++) {
            if (loadData.get(i) != null && !"shareToonCircle".equals(loadData.get(i).get("shareChannel"))){
                list.add(loadData.get(i));
            }
        }
        loadData.clear();
        loadData.addAll(list);
        super.dealData(loadData);
    }

    /**
     * Returns a map holding the activity and one ShareContentDealBean filled from the given
     * content, with feed, RSS and app ids set to empty strings.
     */
    public Map<String, Object> buildForumOperatorParams(Activity activity, String shareContentTitle, String shareContentDescribe, String shareContentImageUrl, String shareContentUrl, String shareToonProtocolUrl) {
        Map<String, Object> shareOperatorParams = new HashMap<>();
        shareOperatorParams.put("activity", activity);
        ShareContentDealBean shareContentDealBean = new ShareContentDealBean();
        shareContentDealBean.setFeedId("");
        shareContentDealBean.setRssId("");
        shareContentDealBean.setAppId("");

        shareContentDealBean.setShareTitle(shareContentTitle);
        shareContentDealBean.setShareContent(shareContentDescribe);
        shareContentDealBean.setShareImageUrl(shareContentImageUrl);
        shareContentDealBean.setShareUrl(shareContentUrl);
        shareContentDealBean.setToonProtocolUrl(shareToonProtocolUrl);

        shareContentDealBean.setChannel("2");

        // The same bean instance is stored under both "bean" and "shareContent", so a change made
        // through one key is seen through the other.
        shareOperatorParams.put("bean", shareContentDealBean);

        shareOperatorParams.put("shareContent", shareContentDealBean);
        return shareOperatorParams;

    }

}
