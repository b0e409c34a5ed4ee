/*
 * Runs the electronic card screen: a header card, an optional horizontal row of apps, and a
 * vertical stack of card views that is either collapsed (at most three cards, 50 or 60dp tall,
 * icons clipped to height) or expanded (110dp cards, full icons), as chosen by pageFlag. A
 * CardListContract.Presenter created in initDataForActivity loads data and calls back through the
 * View methods, such as setCardViewData, addOneCardToView, setAppViewData and setSilentLockToView.
 * startAnimate switches between the two layouts by animating the header away and growing or
 * shrinking each card frame by frame. kazhengRvTop is measured after layout and reused by the
 * animations, and background icon decodes plus an RxBus refresh subscription are held in
 * mSubscriptions until onDestroy. initDataForActivity relies on onCreateContentView having already
 * looked up every view, including the separately inflated first-visit mask.
 */
package com.syvero.bjt.biz.virtualcard.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvero.bjt.biz.virtualcard.OpenCardListAssist;
import com.syvero.bjt.biz.virtualcard.VirtualCardHelper;
import com.syvero.bjt.biz.virtualcard.bean.AppListBean;
import com.syvero.bjt.biz.virtualcard.bean.EcardForWebpageListBean;
import com.syvero.bjt.biz.virtualcard.contract.CardListContract;
import com.syvero.bjt.biz.virtualcard.event.CardClaimCallbackEvent;
import com.syvero.bjt.biz.virtualcard.model.CardListModel;
import com.syvero.bjt.biz.virtualcard.presenter.CardListPresenter;
import com.syvero.bjt.biz.virtualcard.utils.ECardSharedPreferencesUtil;
import com.syvero.toon.R;
import com.syvero.toon.citycore.provider.OpenAuthAppInfo;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.BmpUtils;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.common.utils.ToonMetaData;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.toon.router.provider.app.OpenAppInfo;
import com.syvero.toonauth.authentication.view.AuthenticationResponseDialog;
import com.syvero.toongine.utils.DensityUtil;
import com.syvero.toongine.utils.FileHelper;
import com.solbeto.router.AndroidRouter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CardListActivity extends BaseTitleActivity implements CardListContract.View, View.OnClickListener {

    /**
     * Length in milliseconds shared by the header animator and the card-list animator, so both
     * halves of an expand or collapse finish together.
     */
    private final static int DURATION = 400;
    /**
     * Intent extra keys: the token is passed on to every presenter call and H5 page, and the
     * silent value holds the automatic-authorization state, where 1 means on.
     */
    public static final String TOKEN = "token";
    public static final String SILENT_PASSWORD = "silent_password";
    private String token;
    private TextView cardListCardDecTv;
    private ImageView cardListCardDecIconIv;
    private ImageView cardListCardIv;
    private RecyclerView cardListAppRv;
    private ImageView cardListArrowIv;
    private RelativeLayout cardListCardlistRl;
    private ImageView cardListBottomArrowIv;
    private ImageView cardListBottomArrowIv2;
    private RelativeLayout cardListBottomRl;
    private RelativeLayout cardListBottomRl_2;
    private RelativeLayout cardListCardlistTopRl;
    private RelativeLayout cardListCardlistTopRl_2;
    private RelativeLayout cardListCardRl;
    private RelativeLayout cardListAppRl;
    private LinearLayout cardListCardlistLl;
    private ImageView cardListCardLockIconIv;
    private View cardListQrcode;
    private ScrollView sv;
    private RelativeLayout cardListMaskRl;
    private ImageView cardListMaskClose;
    private Button cardListMaskBtn;
    /**
     * Holds the icon-decoding streams and the RxBus subscription so they can all be unsubscribed
     * together in onDestroy, which then nulls this field.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Automatic-authorization state read from the intent, defaulting to 0; 1 means on, and 2 is
     * what gets sent to the presenter when the user turns it off.
     */
    private int isSilent;
    private ImageView cardListCardlistAddIv;
    private ImageView cardListCardlistAddIv2;

    /**
     * Starts the screen with the token and silent state as extras and passes 0, 0 to
     * overridePendingTransition so no transition animation is played.
     */
    public static void launch(Activity activity, String token, int isSilent) {
        Intent intent = new Intent(activity, CardListActivity.class);
        intent.putExtra(CardListActivity.TOKEN, token);
        intent.putExtra(CardListActivity.SILENT_PASSWORD, isSilent);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // onDestroy nulls mSubscriptions, so it is rebuilt here before the base class runs any
        // setup that might add subscriptions to it.
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public Header onCreateHeader(RelativeLayout rootLayout) {
        Header.Builder builder = new Header.Builder(this, rootLayout);
        builder.setTitle("电子卡证");
        builder.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardListActivity.this.finish();
            }
        });
        return builder.build();

    }

    /**
     * Shows the second bottom bar only in expanded mode when the card stack is taller than the
     * screen space below its top minus the first bottom bar. Example: a 1920px display, list top
     * 400 and bar height 150 give a limit of 1370, so a 1500px expanded list swaps the bars, and a
     * 1200px one keeps the first bar.
     */
    private void computeShowBottom() {
        int maxCardListHeight = getWindowManager().getDefaultDisplay().getHeight() - cardListCardlistLl.getTop() - cardListBottomRl.getHeight();
        if (cardListCardlistLl.getHeight() > maxCardListHeight && pageFlag) {
            cardListBottomRl_2.setVisibility(View.VISIBLE);
            cardListBottomRl.setVisibility(View.INVISIBLE);
        } else {
            cardListBottomRl_2.setVisibility(View.GONE);
            cardListBottomRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggle state for startAnimate: 0 runs the expand branch and becomes 1; 1 runs the collapse
     * branch, is set to -1, and the increment at the end of startAnimate brings it back to 0.
     */
    int clickAnimateCount = 0;

    /**
     * Both bottom arrows and clickBottom lead here, so every click on either arrow flips between
     * expanded and collapsed regardless of which arrow was tapped.
     */
    private void startAnimate() {

        switch (clickAnimateCount) {
            case 0: {
                cardListBottomArrowIv.setImageResource(R.drawable.card_list_card_arrow_up);
                cardListBottomArrowIv2.setImageResource(R.drawable.card_list_card_arrow_up);
                AnimatorSet animatorSet = new AnimatorSet();
                // The header moves up by a tenth of its measured height, narrows to 90% and fades
                // out; integer division applies first, so a 455px header gives a target y of -45.
                PropertyValuesHolder tY = PropertyValuesHolder.ofFloat("y", -kazhengHeaderHeight/10);
                PropertyValuesHolder sX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
                PropertyValuesHolder aA = PropertyValuesHolder.ofFloat("alpha", 0);
                ObjectAnimator objectAnimatorHeader = ObjectAnimator.ofPropertyValuesHolder(cardListCardRl, tY, sX, aA).setDuration(DURATION);

                // Slides the card list container from its measured top up to y 0 into the space
                // the header leaves; the listener below turns each frame's upward movement into
                // card growth.
                ObjectAnimator objectAnimatorRv = ObjectAnimator.ofFloat(cardListCardlistRl, "y", 0).setDuration(DURATION);
                objectAnimatorRv.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // Last processed y of the list container; -1 means no frame has been seen yet,
                    // so the first frame only records a starting point.
                    int old = -1;
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (presenter == null) {
                            return; // the screen was closed before the animation ended
                        }
                        int cardlistRLY = (int)cardListCardlistRl.getY();
                        if (old == -1)
                            old = cardlistRLY;
                        if (cardlistRLY < old) {
                            int diff = old - cardlistRLY;
                            old = cardlistRLY;
                            // Keeps the scroll view pinned to its top while card heights change,
                            // so the growing cards stay aligned with the sliding container.
                            sv.fullScroll(ScrollView.FOCUS_UP);

                            for (int i = 0; i < cardListCardlistLl.getChildCount(); i++) {
                                View childAt = cardListCardlistLl.getChildAt(i);
                                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                                // Grows cards in order by the distance moved this frame. At
                                // density 3, 110dp is 330px: a 150px card moved by 40 becomes
                                // 190px, while a 300px card moved by 40 would reach 340 and is
                                // capped at 330.
                                if (layoutParams.height < DensityUtil.dip2px(CardListActivity.this, 110)) {
                                    if (layoutParams.height + diff >= DensityUtil.dip2px(CardListActivity.this, 110)) {
                                        layoutParams.height = DensityUtil.dip2px(CardListActivity.this, 110);
                                        final CardListHolder holder = (CardListHolder) childAt.getTag();
                                        // Once a card reaches full height its icon is decoded
                                        // again without clipping on a computation thread and set
                                        // back on the main thread; the decoded string comes from
                                        // the holder stored as the view's tag.
                                        mSubscriptions.add(Observable.just(holder.iconBase64Str)
                                                .observeOn(Schedulers.computation())
                                                .map(new Func1<String, Bitmap>() {
                                                    @Override
                                                    public Bitmap call(String base64) {
                                                        return FileHelper.base64ToBitmap(base64);
                                                    }
                                                })
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Action1<Bitmap>() {
                                                    @Override
                                                    public void call(Bitmap bitmap) {
                                                        holder.cardIconIv.setImageBitmap(bitmap);
                                                    }
                                                }));
                                    } else {
                                        layoutParams.height += diff;
                                    }
                                    childAt.setLayoutParams(layoutParams);
                                }
                                // 当前卡片尚未完全展开时，后面的卡片暂不处理
                                if (layoutParams.height < DensityUtil.dip2px(CardListActivity.this, 110)) {
                                    break;
                                }
                                // This point is reached only when every card up to the last one is
                                // at full height, and then the presenter is told that all card
                                // data is shown.
                                if (i + 1 == cardListCardlistLl.getChildCount()) {
                                    presenter.setAllCardData(true);
                                }
                            }
                            // Heights changed on this frame, so the choice between the two bottom
                            // bars is recomputed against the new list height.
                            computeShowBottom();
                        }
                    }
                });
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The collapsed header is hidden and the second top bar takes its place.
                        // setY runs while the container's layout top is still kazhengRvTop, which
                        // resets its translation to zero; layout then moves the top to 0, so the
                        // container stays at y 0 through its layout position instead of an offset.
                        cardListCardlistTopRl_2.setVisibility(View.VISIBLE);
                        cardListCardRl.setVisibility(View.GONE);
                        cardListCardlistRl.setY(kazhengRvTop);
                        cardListCardlistRl.layout(cardListCardlistRl.getLeft(), 0, cardListCardlistRl.getRight(), cardListCardlistRl.getBottom());
                        if (presenter != null) {
                            // Checked for null because the screen may already be destroyed when
                            // the animation ends.
                            presenter.addOneCard();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.playTogether(objectAnimatorHeader, objectAnimatorRv);
                animatorSet.start();
                break;
            }
            case 1: {
                cardListBottomArrowIv.setImageResource(R.drawable.card_list_card_arrow_down);
                cardListBottomArrowIv2.setImageResource(R.drawable.card_list_card_arrow_down);
                // The header is made visible before it animates back to y 0, full width and full
                // opacity.
                cardListCardRl.setVisibility(View.VISIBLE);
                AnimatorSet set = new AnimatorSet();
                PropertyValuesHolder tY = PropertyValuesHolder.ofFloat("y", 0);
                PropertyValuesHolder sX = PropertyValuesHolder.ofFloat("scaleX", 1f);
                PropertyValuesHolder aA = PropertyValuesHolder.ofFloat("alpha", 1);

                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(cardListCardRl, tY, sX, aA).setDuration(DURATION);

                // Moves the list container back down to kazhengRvTop, the top measured during the
                // last layout with the header shown.
                ObjectAnimator objectAnimatorRv = ObjectAnimator.ofFloat(cardListCardlistRl, "y", kazhengRvTop).setDuration(DURATION);
                objectAnimatorRv.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // No first-frame setup here, so the first processed diff is y + 1; for example
                    // a starting y of 0 gives a diff of 1.
                    int old = -1;
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int cardlistRLY = (int)cardListCardlistRl.getY();
                        if (cardlistRLY > old) {
                            int diff = cardlistRLY - old;
                            // Frames whose y moved more than 50dp since the last processed frame
                            // are skipped without updating old, so a sudden large jump does not
                            // shrink cards all at once.
                            if (diff <= DensityUtil.dip2px(CardListActivity.this, 50)) {
                                old = cardlistRLY;
                                sv.fullScroll(ScrollView.FOCUS_UP);

                                for (int i = 0; i < cardListCardlistLl.getChildCount(); i++) {
                                    View childAt = cardListCardlistLl.getChildAt(i);
                                    ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                                    if (layoutParams.height > DensityUtil.dip2px(CardListActivity.this, 60)) {
                                        if (layoutParams.height - diff <= DensityUtil.dip2px(CardListActivity.this, 60)) {
                                            // Shrinks cards by the distance moved. When a card
                                            // would drop to 60dp or below it snaps to its
                                            // collapsed height: 50dp for the first two cards, or
                                            // 60dp for a later card or the last card. At density
                                            // 3, a 200px card moved by 30 falls to 170, at or
                                            // under 180, so index 0 becomes 150px.
                                            if (i <= 1 && i != cardListCardlistLl.getChildCount() - 1) {
                                                layoutParams.height = DensityUtil.dip2px(CardListActivity.this, 50);
                                            } else {
                                                layoutParams.height = DensityUtil.dip2px(CardListActivity.this, 60);
                                            }
                                            System.out.println(i + "_sssss:animate 50-60:" + layoutParams.height);
                                        } else {
                                            layoutParams.height -= diff;
                                        }
                                        final CardListHolder holder = (CardListHolder) childAt.getTag();
                                        // After the new height is laid out, the icon is decoded
                                        // again and clipped to the icon view's real height. The
                                        // listener removes itself after one pass;
                                        // removeOnGlobalLayoutListener exists from API 16, and
                                        // older releases use the deprecated name.
                                        holder.cardIconIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                mSubscriptions.add(Observable.just(holder.iconBase64Str)
                                                        .observeOn(Schedulers.computation())
                                                        .map(new Func1<String, Bitmap>() {
                                                            @Override
                                                            public Bitmap call(String base64) {
                                                                return BmpUtils.clipBitmap(FileHelper.base64ToBitmap(base64), holder.cardIconIv.getHeight());
                                                            }
                                                        })
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Action1<Bitmap>() {
                                                            @Override
                                                            public void call(Bitmap bitmap) {
                                                                holder.cardIconIv.setImageBitmap(bitmap);
                                                            }
                                                        }));
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    holder.cardIconIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                } else {
                                                    holder.cardIconIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                }
                                            }
                                        });

                                        childAt.setLayoutParams(layoutParams);
                                    }
                                    // Stops at the first card whose last laid-out height is still
                                    // above 60dp, so shrinking moves from top to bottom. getHeight
                                    // reports the previous layout pass, so a card shrunk in this
                                    // same frame can still stop the loop.
                                    if (childAt.getHeight() > DensityUtil.dip2px(CardListActivity.this, 60)) {
                                        break;
                                    }
                                }

                            }

                        }
                    }
                });

                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Undoes the layout shift made when expanding ended: while the layout top
                        // is 0, setY(0) clears the translation, and layout then puts the top back
                        // at kazhengRvTop before the second top bar is hidden.
                        cardListCardlistRl.setY(0);
                        cardListCardlistRl.layout(cardListCardlistRl.getLeft(), kazhengRvTop, cardListCardlistRl.getRight(), cardListCardlistRl.getBottom());
                        cardListCardlistTopRl_2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The presenter is told that not all card data is shown, and the bottom
                        // bar choice is updated for the shorter collapsed list.
                        presenter.setAllCardData(false);
                        computeShowBottom();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set.playTogether(animator, objectAnimatorRv);
                set.start();
                // Set to -1 so the increment below returns the toggle to 0, making the next click
                // expand again.
                clickAnimateCount = -1;
                break;
            }

        }
        clickAnimateCount++;
    }

    @Override
    public View onCreateContentView() {
        // Looks up every view used later. The mask is inflated from its own layout and is not
        // attached here; initDataForActivity adds it to the window content on a first visit.
        View bjtRootView = View.inflate(this, R.layout.activity_card_list_bj, null);
        cardListCardRl = (RelativeLayout) bjtRootView.findViewById(R.id.card_list_card_rl);
        cardListCardlistLl = (LinearLayout) bjtRootView.findViewById(R.id.card_list_cardlist_ll);
        cardListCardDecTv = (TextView) bjtRootView.findViewById(R.id.card_list_card_dec_tv);
        cardListCardDecIconIv = (ImageView) bjtRootView.findViewById(R.id.card_list_card_dec_icon_iv);
        cardListCardIv = (ImageView) bjtRootView.findViewById(R.id.card_list_card_iv);
        cardListAppRv = (RecyclerView) bjtRootView.findViewById(R.id.card_list_app_rv);
        cardListArrowIv = (ImageView) bjtRootView.findViewById(R.id.card_list_arrow_iv);
        cardListCardlistRl = (RelativeLayout) bjtRootView.findViewById(R.id.card_list_cardlist_rl);
        cardListCardlistTopRl = (RelativeLayout) bjtRootView.findViewById(R.id.card_list_cardlist_top_rl);
        cardListCardlistTopRl_2 = (RelativeLayout) bjtRootView.findViewById(R.id.card_list_cardlist_top_rl_2);
        cardListBottomRl = (RelativeLayout) bjtRootView.findViewById(R.id.card_list_bottom_rl);
        cardListBottomRl_2 = (RelativeLayout) bjtRootView.findViewById(R.id.card_list_bottom_rl_2);
        cardListBottomArrowIv = (ImageView) bjtRootView.findViewById(R.id.card_list_bottom_arrow_iv);
        cardListBottomArrowIv2 = (ImageView) bjtRootView.findViewById(R.id.card_list_bottom_arrow_iv_2);
        cardListCardlistAddIv = (ImageView) bjtRootView.findViewById(R.id.card_list_cardlist_add_iv);
        cardListCardlistAddIv2 = (ImageView) bjtRootView.findViewById(R.id.card_list_cardlist_add_iv_2);
        cardListAppRl = (RelativeLayout) bjtRootView.findViewById(R.id.card_list_app_rl);
        cardListCardLockIconIv = (ImageView) bjtRootView.findViewById(R.id.card_list_card_lock_icon_iv);
        cardListQrcode = bjtRootView.findViewById(R.id.card_list_qrcode);
        sv = (ScrollView) bjtRootView.findViewById(R.id.sv);

        cardListMaskRl = (RelativeLayout) View.inflate(this, R.layout.card_list_mask_bj, null);
        cardListMaskBtn = (Button) cardListMaskRl.findViewById(R.id.card_list_mask_btn);
        cardListMaskClose = (ImageView) cardListMaskRl.findViewById(R.id.card_list_mask_close);

        return bjtRootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for RESULT_OK with data; any intent extra absent from the
        // result is treated as empty.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String deleteEcardID = data.getStringExtra("ecard_id");
            String deleteEcardTypeCode = data.getStringExtra("ecardTypeCode");
            String isFinish = data.getStringExtra("isFinish");

            // Only one action is taken, in this order: remove the card by its id, otherwise remove
            // all cards of a type code, otherwise close the screen when isFinish is "0".
            if(!TextUtils.isEmpty(deleteEcardID)){
                presenter.delOncCardByEcardId(deleteEcardID);
            } else if(!TextUtils.isEmpty(deleteEcardTypeCode)){
                presenter.delOncCardByEcardTypeCode(deleteEcardTypeCode);
            } else if (!TextUtils.isEmpty(isFinish) && isFinish.equals("0")) {
                finish();
            }
            boolean claimDone = data.getBooleanExtra("claimDone", false);
            // Request 257 is the claim screen opened by goClaimActivity. A finished claim sets
            // refreshMode so the next setCardViewData rebuilds the whole list from the server
            // result instead of appending to it.
            if (requestCode == 257 && claimDone) {
                refreshMode = true;
                if (presenter != null) {
                    presenter.getCardListFromServer(token);
                }
            }
        }
    }

    @Override
    public void setViewListener() {
        cardListCardDecIconIv.setOnClickListener(this);
        cardListCardlistAddIv.setOnClickListener(this);
        cardListBottomArrowIv.setOnClickListener(this);
        cardListArrowIv.setOnClickListener(this);
        cardListQrcode.setOnClickListener(this);
        cardListCardlistTopRl_2.setOnClickListener(this);
        cardListBottomRl_2.setOnClickListener(this);
        cardListBottomArrowIv2.setOnClickListener(this);
        cardListCardlistAddIv2.setOnClickListener(this);
        cardListCardLockIconIv.setOnClickListener(this);
        cardListMaskBtn.setOnClickListener(this);
        cardListMaskClose.setOnClickListener(this);
        cardListMaskRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_list_card_dec_icon_iv:
                intoH5IdentityDecPage();
                break;
            case R.id.card_list_card_lock_icon_iv:
                // The dialog offers the opposite of the current state: when automatic
                // authorization is on (1) confirming sends 2 to turn it off, otherwise confirming
                // sends 1. The icon changes later through setSilentLockToView.
                if (isSilent == 1) {
                    new AuthenticationResponseDialog(CardListActivity.this, false, "是否关闭自动授权？", "关闭自动授权后，您再次进入卡证页面时，需要手动授权", "关闭", new AuthenticationResponseDialog.OnDialogClickListener() {
                        @Override
                        public void doOk() {
                            presenter.setSilentLockToModel(token, 2);
                        }

                        @Override
                        public void doCancle() {
                        }
                    }, Color.parseColor("#222222")).show();
                } else {
                    new AuthenticationResponseDialog(CardListActivity.this, false, "是否开启自动授权？", "开启自动授权后，您再次进入卡证页面时，系统将自动授权，快捷进入卡证", "开启", new AuthenticationResponseDialog.OnDialogClickListener() {
                        @Override
                        public void doOk() {
                            presenter.setSilentLockToModel(token, 1);
                        }

                        @Override
                        public void doCancle() {
                        }
                    }, Color.parseColor("#222222")).show();

                }
                break;
            case R.id.card_list_arrow_iv:
                clickAppArrow();
                break;
            case R.id.card_list_qrcode:
                popQRCodeDialog();
                break;
            case R.id.card_list_cardlist_add_iv:
                intoH5AddCardPage();
                break;
            case R.id.card_list_bottom_arrow_iv:
                startAnimate();
                break;
            case R.id.card_list_cardlist_add_iv_2:
                intoH5AddCardPage();
                break;
            case R.id.card_list_bottom_arrow_iv_2:
                startAnimate();
                break;
            // Tapping the mask background or its close icon only hides the overlay, while its
            // button also turns automatic authorization on.
            case R.id.card_list_mask_rl:
            case R.id.card_list_mask_close:
                cardListMaskRl.setVisibility(View.GONE);
                break;
            case R.id.card_list_mask_btn:
                cardListMaskRl.setVisibility(View.GONE);
                presenter.setSilentLockToModel(token, 1);
                break;
            default:
                break;
        }
    }

    private void clickAppArrow() {
        // Toggles the app row and its arrow icon. The card list sits below this row, so its top is
        // measured again after the next layout pass.
        if (cardListAppRv.isShown()) {
            cardListAppRv.setVisibility(View.GONE);
            cardListArrowIv.setImageResource(R.drawable.card_list_card_arrow_down);
        } else {
            cardListAppRv.setVisibility(View.VISIBLE);
            cardListArrowIv.setImageResource(R.drawable.card_list_card_arrow_up);
        }
        computeKazhengRvTop();
    }

    private void popQRCodeDialog() {
        // Acts only when the presenter has supplied a QR bean and the virtual user was set up
        // successfully; otherwise the tap does nothing.
        if (qrBean != null) {
            if (ECardSharedPreferencesUtil.getInstance().isVirtualUserInitSuccess()) {
                // The QR entry is disabled so repeated taps cannot open several QR screens;
                // onResume enables it again when this screen returns to the foreground.
                isQrCodeClick(false);
                String cardType;
                // zcCardType "1" selects the certificate type and any other value selects the card
                // type.
                if (qrBean.zcCardType.equals("1")) {
                    cardType = VirtualCardHelper.TYPE_VIRTUAL_CERT;
                } else {
                    cardType = VirtualCardHelper.TYPE_VIRTUAL_CARD;
                }
                VirtualCardQrCodeActivity.openQrCodeActivity(this, qrBean.cardId, "泸州通卡二维码", cardType, qrBean.certType, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the QR entry that popQRCodeDialog disabled before leaving the screen.
        isQrCodeClick(true);
    }

    private void intoH5IdentityDecPage() {
        // Opens the card introduction H5 page through the router, passing only the page URL.
        String url = CardListModel.BEIJING_CARD_DOMAIN + "/m/#!/bjtooncardIntroduce";
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        AndroidRouter.open("toon", "cityCoreProvider", "/openAppWithAuthInfo", map).call();
    }

    private void intoH5AddCardPage() {
        String linkUrl = CardListModel.BEIJING_CARD_DOMAIN + "/m/#!/ecardAdds";
        // Opens the add-card H5 page with the token and app type attached as extra parameters; the
        // map always has these two entries, so extra parameters are always set.
        OpenAppInfo info = new OpenAppInfo(null, null, null, null, linkUrl, null, null, true, 0);
        info.visitType = 1;
        HashMap map = new HashMap();
        map.put("token", token);
        map.put("toonType", ToonMetaData.TOON_APP_TYPE + "");
        if (map.size() > 0) {
            info.hasExtraParams = true;
            info.entity = map;
        }
        HashMap<String, Object> m = new HashMap<>();
        m.put("activity", this);
        m.put("info", info);
        AndroidRouter.open("toon", "appProvider", "/openAppDisplay", m).call();
    }

    private void intoH5DetailCardPage(EcardForWebpageListBean bean) {
        // Opens the detail H5 page for a card under review, passing the token, a fixed audit
        // status of "1", the type code and the card name.
        StringBuffer linkUrl = new StringBuffer(CardListModel.BEIJING_CARD_DOMAIN).append("/m/#!/ecardAddDetail");
        OpenAppInfo info = new OpenAppInfo(null, null, null, null, linkUrl.toString(), null, null, true, 0);
        info.visitType = 1;
        HashMap map = new HashMap();
        map.put("token", token);
        map.put("auditStatus", "1");
        map.put("ecardTypeCode", bean.getEcardTypeCode());
        // The card name goes through URLEncoder so characters that are not URL-safe survive being
        // passed as a page parameter.
        map.put("ecardName", URLEncoder.encode(bean.getEcardName()));
        if (map != null) {
            info.hasExtraParams = true;
            info.entity = map;
        }
        HashMap<String, Object> m = new HashMap<>();
        m.put("activity", this);
        m.put("info", info);
        AndroidRouter.open("toon", "appProvider", "/openAppDisplay", m).call();
    }

    @Override
    public void initDataForActivity() {

        // Reads the launch extras; a missing silent extra gives 0, which is treated as automatic
        // authorization being off.
        token = getIntent().getStringExtra(TOKEN);
        isSilent = getIntent().getIntExtra(SILENT_PASSWORD, 0);
        // The first-visit mask appears only when automatic authorization is off, and only then is
        // the first-visit flag cleared, so a silent first visit leaves the mask for a later
        // non-silent visit.
        if (ECardSharedPreferencesUtil.getInstance().getIsFristIntoCardlist()) {
            if(isSilent!=1) {
                ECardSharedPreferencesUtil.getInstance().putIsFristIntoCardlist(false);
                ((ViewGroup) this.findViewById(android.R.id.content)).addView(cardListMaskRl);
                cardListMaskRl.setVisibility(View.VISIBLE);
            }else {
                cardListMaskRl.setVisibility(View.GONE);
            }
        } else {
            cardListMaskRl.setVisibility(View.GONE);
        }
        setSilentLockToView(isSilent);
        if (presenter == null) {
            // A presenter is created only if none was set, then the app list and card list are
            // requested; results come back through setAppViewData and setCardViewData.
            setPresenter(new CardListPresenter(this));
        }
        presenter.getAppList(token);
        presenter.getCardList(token);

        LinearLayoutManager appLayoutManager = new LinearLayoutManager(CardListActivity.this);
        appLayoutManager.setOrientation(LinearLayoutCompat.HORIZONTAL);
        cardListAppRv.setLayoutManager(appLayoutManager);
        // Records the header's bottom and height after its first layout, since views have no size
        // at this point; the height drives the expand animation's target y.
        cardListCardRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                kazhengHeaderBottom = cardListCardRl.getBottom();
                kazhengHeaderHeight = cardListCardRl.getHeight();
                if (Build.VERSION.SDK_INT >= 16) {
                    cardListCardRl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    cardListCardRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        computeKazhengRvTop();

        // Any claim-done event posted on RxBus reloads the card list from the server in refresh
        // mode. Up to 500 events are buffered, and the subscription is released with
        // mSubscriptions.
        Subscription subscription = RxBus.getInstance().toObservable(CardClaimCallbackEvent.class)
                .onBackpressureBuffer(500)
                .subscribe(new Action1<CardClaimCallbackEvent>() {
                    @Override
                    public void call(CardClaimCallbackEvent event) {
                        System.out.println("onReceive CardClaimCallbackEvent do doRefresh card list");
                        if (presenter != null) {
                            refreshMode = true;
                            presenter.getCardListFromServer(token);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    public void isQrCodeClick(boolean isClick) {
        if (isClick) {
            cardListQrcode.setEnabled(true);
        } else {
            cardListQrcode.setEnabled(false);
        }
    }

    /**
     * Header geometry captured once after the first layout in initDataForActivity; both stay 0
     * until that layout pass has run.
     */
    int kazhengHeaderBottom;
    int kazhengHeaderHeight;

    private void computeKazhengRvTop() {
        // Defers the measurement of the list container's top until the next layout pass, because
        // visibility changes above it only take effect then. Until that pass, kazhengRvTop keeps
        // its previous value.
        cardListCardlistRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                kazhengRvTop = cardListCardlistRl.getTop();
                if (Build.VERSION.SDK_INT >= 16) {
                    cardListCardlistRl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    cardListCardlistRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Set in initDataForActivity and nulled in onDestroy; animation callbacks check it for null
     * because they can outlive the screen.
     */
    CardListContract.Presenter presenter;

    @Override
    public void setPresenter(CardListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void hideOrShowAppView(boolean isShow) {
        // Shows or hides the app row, then remeasures the list top because the card list moves
        // with this row.
        if (isShow) {
            cardListAppRl.setVisibility(View.VISIBLE);
        } else {
            cardListAppRl.setVisibility(View.GONE);
        }
        computeKazhengRvTop();
    }

    AppListAdapter appListAdapter;

    @Override
    public void setAppViewData(List<AppListBean> list) {
        // The adapter is created once, and later deliveries only swap its list and redraw.
        if (appListAdapter == null) {
            appListAdapter = new AppListAdapter(list);
            cardListAppRv.setAdapter(appListAdapter);
        } else {
            appListAdapter.setList(list);
            appListAdapter.notifyDataSetChanged();
        }
        // After 100ms the app row arrow is toggled as if tapped. Because it is a toggle, each
        // delivery of app data flips the row's visibility once from its current state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cardListArrowIv != null && cardListAppRv != null) {
                        clickAppArrow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    public void setCardImage(String imgBase64Data) {
        // Decodes the header card image on the calling thread and shows it in the header.
        cardListCardIv.setImageBitmap(FileHelper.base64ToBitmap(imgBase64Data));
    }

    @Override
    public void setCardViewData(List<EcardForWebpageListBean> list) {
        // The expand/collapse arrow is shown only when there are at least two cards; with none or
        // one, there is nothing to expand.
        if (list != null && list.size() > 1) {
            cardListBottomArrowIv.setVisibility(View.VISIBLE);
        } else {
            cardListBottomArrowIv.setVisibility(View.GONE);
        }
        cardListCardlistLl.setVisibility(View.VISIBLE);

        // refreshMode is used once: a refresh rebuilds every card, and the flag is cleared so
        // later results append incrementally.
        if (refreshMode) {
            refreshCardList(list);
            refreshMode = false;
        } else {
            setCardListView(list);
        }
    }


    /**
     * 设置卡证列表
     *
     * @param list 列表数据
     */
    private void setCardListView(final List<EcardForWebpageListBean> list) {
        // In expanded mode, or while at most three cards are shown, only cards beyond the current
        // child count are appended. Example: collapsed with five cards and no children, indexes 0
        // and 1 get 50dp, index 2 counts as last and gets 60dp, and index 3 is refused by
        // addCardView's three-card cap.
        if (pageFlag || cardListCardlistLl.getChildCount() <= 3) {
            if (list != null) {
                for (int i = cardListCardlistLl.getChildCount(); i < list.size(); i++) {
                    if (i != list.size() - 1 && (i != 2 || pageFlag)) {
                        addCardView(list.get(i), i, false, false, true);
                    } else {
                        addCardView(list.get(i), i, false, true, true);
                    }
                    computeShowBottom();
                }
            }
        } else {
            // Collapsed with more than three cards shown: the extras are removed and any card
            // still taller than 60dp is shrunk to 50dp for the first two or 60dp for the third,
            // with its icon clipped again after layout.
            cardListCardlistLl.removeViews(3, cardListCardlistLl.getChildCount() - 3);
            for (int i = 0; i < cardListCardlistLl.getChildCount(); i++) {
                View childAt = cardListCardlistLl.getChildAt(i);
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                if (layoutParams.height > DensityUtil.dip2px(CardListActivity.this, 60)) {
                    if (i <= 1 && i != cardListCardlistLl.getChildCount() - 1) {
                        layoutParams.height = DensityUtil.dip2px(CardListActivity.this, 50);
                    } else {
                        layoutParams.height = DensityUtil.dip2px(CardListActivity.this, 60);
                    }
                    final CardListHolder holder = (CardListHolder) childAt.getTag();
                    holder.cardIconIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mSubscriptions.add(Observable.just(holder.iconBase64Str)
                                    .observeOn(Schedulers.computation())
                                    .map(new Func1<String, Bitmap>() {
                                        @Override
                                        public Bitmap call(String base64) {
                                            return BmpUtils.clipBitmap(FileHelper.base64ToBitmap(base64), holder.cardIconIv.getHeight());
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Bitmap>() {
                                        @Override
                                        public void call(Bitmap bitmap) {
                                            holder.cardIconIv.setImageBitmap(bitmap);
                                        }
                                    }));
                            if (Build.VERSION.SDK_INT >= 16) {
                                holder.cardIconIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                holder.cardIconIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                    childAt.setLayoutParams(layoutParams);
                }
                computeShowBottom();
            }
        }
    }

    private void addCardView(final EcardForWebpageListBean bean, int i, boolean isAnimate, boolean isLast, boolean isAuto) {
        // A negative index means append at the end, as addOneCardToView does.
        if (i < 0) {
            i = cardListCardlistLl.getChildCount();
        }
        // Collapsed mode shows at most three cards, so further adds are ignored until the list is
        // expanded.
        if (cardListCardlistLl.getChildCount() == 3 && !pageFlag) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_cardlist_card, null);
        final CardListHolder holder = new CardListHolder(view);
        holder.iconBase64Str = bean.getEcardIcon64();
        //卡证背景颜色
        int flag = i % 4;
        // The background cycles through four drawables by position; for example index 5 gives 5 %
        // 4 = 1 and uses the second background.
        switch (flag) {
            case 0:
                holder.cardRl.setBackgroundResource(R.drawable.cardlist_one_bg);
                break;
            case 1:
                holder.cardRl.setBackgroundResource(R.drawable.cardlist_two_bg);
                break;
            case 2:
                holder.cardRl.setBackgroundResource(R.drawable.cardlist_three_bg);
                break;
            case 3:
                holder.cardRl.setBackgroundResource(R.drawable.cardlist_four_bg);
                break;
            default:
                break;

        }
        //卡证名称
        holder.cardNameTv.setText(bean.getEcardName());
        //卡证编号
        holder.cardNumTv.setText(bean.getEcardNo());

        /**
         * 新增卡证显示红点，点击后取消红点
         * 已过期卡证点击后弹出提示，审核中卡证打开详情页面，待认领卡证进入认领页面
         * 其余的打开卡证详情
         */
        final String ecardStatus = bean.getEcardEditStatus();
        // Status badges apply only to cards with a type code: new-or-add status 2 or 3 shows the
        // red dot, certified "1" shows the auth mark, and edit status 2 to 7 picks a label.
        if (!TextUtils.isEmpty(bean.getEcardTypeCode())) {
            if ("2".equals(bean.getEcardNewOrAddStatus()) || "3".equals(bean.getEcardNewOrAddStatus())) {
                holder.cardRedIv.setVisibility(View.VISIBLE);
            } else {
                holder.cardRedIv.setVisibility(View.GONE);
            }
            if ("1".equals(bean.getEcardCertified())) {
                holder.cardAuthIv.setVisibility(View.VISIBLE);
            } else {
                holder.cardAuthIv.setVisibility(View.GONE);
            }
            if ("2".equals(ecardStatus)) {
                holder.cardStatusBtn.setText("即将过期");
            } else if ("3".equals(ecardStatus)) {
                // An expired card never shows the red dot, even when it is also marked as new.
                holder.cardRedIv.setVisibility(View.GONE);
                holder.cardStatusBtn.setText("已过期");
            } else if ("4".equals(ecardStatus)) {
                holder.cardStatusBtn.setText("待完善");
            } else if ("5".equals(ecardStatus)) {
                holder.cardStatusBtn.setText("审核中");
            } else if ("6".equals(ecardStatus)) {
                // Status 6 shows the same label as status 5, but the click handler below sends
                // only status 5 to the H5 detail page; status 6 takes the ordinary detail path.
                holder.cardStatusBtn.setText("审核中");
            } else if ("7".equals(ecardStatus)) {
                holder.cardStatusBtn.setText("待认领");
            } else {
                holder.cardStatusBtn.setVisibility(View.GONE);
            }

        } else {
            // Cards without a type code show no status label, red dot or auth mark.
            holder.cardStatusBtn.setVisibility(View.GONE);
            holder.cardRedIv.setVisibility(View.GONE);
            holder.cardAuthIv.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a new card marks the bean as seen ("1") and hides its dot locally before
                // the card is opened.
                if ("2".equals(bean.getEcardNewOrAddStatus()) || "3".equals(bean.getEcardNewOrAddStatus())) {
                    bean.setEcardNewOrAddStatus("1");
                    holder.cardRedIv.setVisibility(View.GONE);
                }
                // Expired cards only show a toast, status 5 opens the H5 detail page, status 7
                // opens the claim screen, and all others open the native detail, split by whether
                // a type code exists.
                if ("3".equals(ecardStatus)) {
                    ToastUtil.showErrorToast("卡证已过期，请及时去线下办理新的卡证，如您已重新办理，请耐心等待官方数据同步");
                } else if ("5".equals(ecardStatus)) {
                    intoH5DetailCardPage(bean);
                } else if ("7".equals(ecardStatus)) {
                    goClaimActivity(bean);
                } else {
                    OpenCardListAssist cardListAssist = new OpenCardListAssist();
                    if (!TextUtils.isEmpty(bean.getEcardTypeCode())) {
                        cardListAssist.openCardDetail(CardListActivity.this, token, bean.getEcardName(), bean.getEcardTypeCode(), bean.getEcardId(), 0);//证件
                    } else {
                        cardListAssist.openOtherCardDetail(CardListActivity.this, token, bean.getEcardName(), bean.getEcardId(), 0);//其他卡证
                    }
                }
            }
        });
        //添加动画
        if (isAnimate) {
            // Only cards added one at a time through addOneCardToView slide in; list loads add
            // cards without animation.
            addCardAnimate(view);
        }
        if (!pageFlag) {
            // In collapsed mode a card added singly becomes the 60dp last card, so the previous
            // last card is shrunk to 50dp and its icon clipped again after layout.
            if (isLast && !isAuto) {
                View lastView = cardListCardlistLl.getChildAt(i - 1);
                if (lastView != null) {
                    final CardListHolder tagHolder = (CardListHolder) lastView.getTag();
                    lastView.getLayoutParams().height = DensityUtil.dip2px(this, 50);
                    tagHolder.cardIconIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tagHolder.cardIconIv.setImageBitmap(BmpUtils.clipBitmap(FileHelper.base64ToBitmap(tagHolder.iconBase64Str), tagHolder.cardIconIv.getHeight()));
                            if (Build.VERSION.SDK_INT >= 16) {
                                tagHolder.cardIconIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                tagHolder.cardIconIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
            }
            // Collapsed icons are decoded after layout so they can be clipped to the icon view's
            // actual height; before layout that height is not yet known.
            holder.cardIconIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSubscriptions.add(Observable.just(bean.getEcardIcon64())
                            .observeOn(Schedulers.computation())
                            .map(new Func1<String, Bitmap>() {
                                @Override
                                public Bitmap call(String base64) {
                                    return BmpUtils.clipBitmap(FileHelper.base64ToBitmap(base64), holder.cardIconIv.getHeight());
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Bitmap>() {
                                @Override
                                public void call(Bitmap bitmap) {
                                    holder.cardIconIv.setImageBitmap(bitmap);
                                }
                            }));
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.cardIconIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        holder.cardIconIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // Collapsed cards are 50dp, except the last one, which is 60dp.
            LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isLast ? DensityUtil.dip2px(this, 60) : DensityUtil.dip2px(this, 50));
            cardListCardlistLl.addView(view, i, lp);
        } else {
            // Expanded cards are 110dp and show the full icon, so it is decoded without waiting
            // for layout.
            mSubscriptions.add(Observable.just(bean.getEcardIcon64())
                    .observeOn(Schedulers.computation())
                    .map(new Func1<String, Bitmap>() {
                        @Override
                        public Bitmap call(String base64) {
                            return FileHelper.base64ToBitmap(base64);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            holder.cardIconIv.setImageBitmap(bitmap);
                        }
                    }));
            LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 110));
            cardListCardlistLl.addView(view, i, lp);
        }
        // The holder is stored as the view's tag; the animation loops and later adds read the icon
        // string and icon view back from it.
        view.setTag(holder);

    }


    /**
     * Request code 257 is matched in onActivityResult, where a claimDone result triggers a full
     * refresh.
     */
    private void goClaimActivity(EcardForWebpageListBean bean) {
        Intent intent = new Intent(this, CardClaimActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("name", bean.getEcardName());
        intent.putExtra("ecardTypeCode", bean.getEcardTypeCode());
        startActivityForResult(intent, 257);
    }

    private void addCardAnimate(final View view) {
        // Places the new card one display width to the right. Once it is attached, it slides back
        // to its place over 300ms after a 700ms delay.
        view.setX(getWindowManager().getDefaultDisplay().getWidth());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.animate()
                        .translationX(0)
                        .setDuration(300)
                        .setStartDelay(700);
                view.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        // After the card's first layout, the bottom bar choice is updated and the scroll view
        // jumps to the bottom so the new card is in view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                computeShowBottom();

                sv.fullScroll(ScrollView.FOCUS_DOWN);
                if (Build.VERSION.SDK_INT >= 16) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * True while the list is expanded to 110dp cards with no three-card cap; it changes only
     * through setFlag.
     */
    boolean pageFlag = false;

    @Override
    public void setFlag(boolean flag) {
        this.pageFlag = flag;
    }

    @Override
    public boolean getFlag() {
        return this.pageFlag;
    }

    @Override
    public void addOneCardToView(EcardForWebpageListBean bean) {
        // Appends the card at the end with the slide-in animation and as the last card, then shows
        // the arrow, since the list now has something to expand.
        addCardView(bean, -1, true, true, false);
        if (cardListBottomArrowIv.getVisibility() == View.GONE) {
            cardListBottomArrowIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clickBottom() {
        if (cardListBottomArrowIv != null) {
            // Simulates a bottom arrow tap after 550ms, which runs startAnimate and flips the
            // expanded state.
            cardListBottomArrowIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardListBottomArrowIv.callOnClick();
                }
            }, 550);
        }
    }

    @Override
    public void refreshCardList(List<EcardForWebpageListBean> list) {
        // Clears all cards and adds them again using the same last-card rule as setCardListView;
        // addCardView's three-card cap still applies while collapsed.
        cardListCardlistLl.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1 && (i != 2 || pageFlag)) {
                addCardView(list.get(i), i, false, false, true);
            } else {
                addCardView(list.get(i), i, false, true, true);
            }
            computeShowBottom();
        }
    }

    @Override
    public void setSilentLockToView(int isSilent) {
        // The icon always follows the value passed in. A changed value is also written back into
        // the launch intent, so later reads of the extra see the current state.
        if (isSilent == 1) {
            cardListCardLockIconIv.setImageResource(R.drawable.card_list_lock_open_icon);
        } else {
            cardListCardLockIconIv.setImageResource(R.drawable.card_list_lock_close_icon);
        }
        if (this.isSilent != isSilent) {
            this.isSilent = isSilent;
            getIntent().putExtra(SILENT_PASSWORD, this.isSilent);
        }
    }

    @Override
    public void setQRBean(QRCodeBean qrBean) {
        this.qrBean = qrBean;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released and nulled first so animation callbacks that check it stop
        // working on views; then every subscription is cancelled.
        if (presenter != null) {
            presenter.onDestroyPresenter();
            presenter = null;
        }
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
            mSubscriptions = null;
        }
    }

    /**
     * 卡证列表的顶部位置
     */
    int kazhengRvTop;

    /**
     * 主页的卡证列表
     */
    class CardListHolder {

        View itemView;
        ImageView cardIconIv;
        TextView cardNameTv;
        ImageView cardAuthIv;
        TextView cardNumTv;
        Button cardStatusBtn;
        ImageView cardRedIv;
        RelativeLayout cardRl;
        /**
         * Base64 icon kept with the views so it can be decoded again and clipped whenever the
         * card's height changes.
         */
        String iconBase64Str;

        public CardListHolder(View itemView) {
            this.itemView = itemView;
            cardIconIv = (ImageView) itemView.findViewById(R.id.card_icon_iv);
            cardNameTv = (TextView) itemView.findViewById(R.id.card_name_tv);
            cardAuthIv = (ImageView) itemView.findViewById(R.id.card_auth_iv);
            cardNumTv = (TextView) itemView.findViewById(R.id.card_num_tv);
            cardStatusBtn = (Button) itemView.findViewById(R.id.card_status_btn);
            cardRedIv = (ImageView) itemView.findViewById(R.id.card_red_iv);
            cardRl = (RelativeLayout) itemView.findViewById(R.id.card_rl);
        }
    }

    /**
     * Holds the icon and name views for one entry in the horizontal app row.
     */
    class AppListViewHolder extends RecyclerView.ViewHolder {
        ImageView itemCardlistAppIv;
        TextView itemCardlistAppTv;

        public AppListViewHolder(View itemView) {
            super(itemView);
            itemCardlistAppIv = (ImageView) itemView.findViewById(R.id.item_cardlist_app_iv);
            itemCardlistAppTv = (TextView) itemView.findViewById(R.id.item_cardlist_app_tv);

        }
    }

    /**
     * Feeds the horizontal app row from the presenter's list; setList swaps the data, and the
     * caller then calls notifyDataSetChanged.
     */
    class AppListAdapter extends RecyclerView.Adapter<AppListViewHolder> {

        List<AppListBean> list;

        public AppListAdapter(List<AppListBean> list) {
            this.list = list;
        }

        @Override
        public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the root layout parameters from the item XML are not
            // applied.
            View bjtRootView = LayoutInflater.from(getContext()).inflate(R.layout.item_cardlist_app, null);
            return new AppListViewHolder(bjtRootView);
        }

        @Override
        public void onBindViewHolder(AppListViewHolder holder, int position) {
            // Loads the icon from its URL through the image loader, and a tap opens that app's URL
            // through AppDisplayHelper.
            final AppListBean appListBean = list.get(position);
            ToonImageLoader.getInstance().displayImage(appListBean.getAppIconUrl(), holder.itemCardlistAppIv);
            holder.itemCardlistAppTv.setText(appListBean.getAppName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenAuthAppInfo info = new OpenAuthAppInfo();
                    info.url = appListBean.getAppUrl();

                    AppDisplayHelper.openAppDisplay(CardListActivity.this, info);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields zero items, so the row can be bound before any data
            // arrives.
            if (list != null && list.size() >= 1) {
                return list.size();
            } else {
                return 0;
            }
        }

        public List<AppListBean> getList() {
            return list;
        }

        public void setList(List<AppListBean> list) {
            this.list = list;
        }
    }


    QRCodeBean qrBean;

    /**
     * QR data supplied by the presenter through setQRBean; zcCardType "1" marks a certificate, and
     * cardId and certType go to the QR screen.
     */
    public static class QRCodeBean {
        public String cardId;
        public String certType;
        public String zcCardType;
    }

    /**
     * One-shot flag set before a server reload; setCardViewData checks it to rebuild the whole
     * list and then clears it.
     */
    boolean refreshMode = false;

}
