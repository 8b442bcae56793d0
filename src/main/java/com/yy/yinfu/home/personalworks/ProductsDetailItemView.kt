/*
 * Shows one sung product as a page inside a slide container and plays its song with a MediaPlayer.
 * Product data comes through an activity-scoped view model: refresh binds the id, startVisible
 * renders any cached copy and starts a fetch, and the singProductResult observer renders the
 * reply. Playback needs both the product and full visibility (completeVisible), so whichever
 * arrives second triggers checkAndPlay. invisible clears the bound product and releases the
 * player. Follow, share and flower taps go to the view model or share service, and follow results
 * come back through LiveData observers.
 */
package com.yy.yinfu.home.personalworks

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.opensource.svgaplayer.SVGAImageView
import com.yy.yinfu.arch.imageloader.PicLoader
import com.yy.yinfu.common.api.share.IShareService
import com.yy.yinfu.home.R
import com.yy.yinfu.home.personalworks.api.netbean.GetSingProduct1Rsp
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.uilib.widget.SlideDirection
import com.yy.yinfu.uilib.widget.SlidableUI
import com.yy.yinfu.usercenter.api.IFollowService

import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil
import tv.athena.util.view.click

/**
 * The context must be a FragmentActivity, because the init block casts it to get the view model
 * and to observe LiveData; any other context throws ClassCastException.
 */
class ProductsDetailItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), SlidableUI {

    /**
     * Fired after a song plays to its end, once the player has already been released.
     */
    interface ProductsDetailItemViewListener {
        fun onPlayCompletion()
    }

    companion object {
        private const val TAG = "ProductsDetailItemView"
    }

    /**
     * Obtained from ViewModelProviders.of(activity), so every item view in the same activity
     * shares this instance and receives the same LiveData results.
     */
    private val mViewModel: PersonalProductsFragmentViewModel
    /**
     * Zero means no product is bound. refresh sets it and invisible clears it.
     */
    private var productId = 0L
    private var product: GetSingProduct1Rsp? = null
    /**
     * True only between completeVisible and invisible; it gates checkAndPlay.
     */
    private var isCanPlayVoice = false
    /**
     * Set in the prepared callback and cleared by releasePlayer. onAudioControlClick ignores pause
     * and resume taps while it is false.
     */
    private var isVoicePrepare = false
    /**
     * Set when a song finishes, so the next tap on the audio control replays from the start
     * instead of toggling pause.
     */
    private var isPlayedOnce = false
    private var mGetSingProductDisposable: Disposable? = null

    init {
        mViewModel = ViewModelProviders.of(context as FragmentActivity).get(PersonalProductsFragmentViewModel::class.java)
        inflate(context, R.layout.view_products_detail_item, this)
        mViewModel.singProductResult.observe(context as FragmentActivity, Observer {
            // The shared LiveData delivers every product's result to every item, so only the bound
            // id is handled. After invisible the id is zero, which drops late replies.
            if (it != null && it.productId == productId) {
                KLog.i(TAG, "fetchGetSingProduct signal=$it")
                if (it.isSuccess && it.product != null) {
                    this.product = it.product
                    renderView()
                    // Covers the case where the page became fully visible before the fetch
                    // returned.
                    checkAndPlay()
                } else {
                    ToastUtil.showToast("fetchGetSingProduct 请求失败")
                }
            }
        })
        // A value of "0" means the user unfollowed; any other value, including null, is treated as
        // followed.
        mViewModel.followResult.observe(context as LifecycleOwner, Observer {
            if (it == "0") {
                ToastUtil.showToast("取消关注成功")
                findViewById<AppCompatTextView>(R.id.btn_follow).text = "关注"
                findViewById<AppCompatTextView>(R.id.btn_follow).background=resources.getDrawable(R.drawable.shape_view_products_detail_item)
            } else {
                ToastUtil.showToast("关注成功")
                findViewById<AppCompatTextView>(R.id.btn_follow).text = "已关注"
                findViewById<AppCompatTextView>(R.id.btn_follow).background=resources.getDrawable(R.drawable.shape_view_products_detail_grey_item)
            }
        })
        mViewModel.sendFlowerResult.observe(context as LifecycleOwner, Observer {
        })
        // Runs once at construction for the view model's uid, not per product. A status of 1 or 2
        // is shown as followed.
        ServiceManager.getService(IFollowService::class.java)?.batchQueryFollowStatus(mViewModel.uid) {
            if (it == 1 || it == 2) {
                findViewById<AppCompatTextView>(R.id.btn_follow).text = "已关注"
                findViewById<AppCompatTextView>(R.id.btn_follow).background=resources.getDrawable(R.drawable.shape_view_products_detail_grey_item)
            } else {
                findViewById<AppCompatTextView>(R.id.btn_follow).text = "关注"
                findViewById<AppCompatTextView>(R.id.btn_follow).background=resources.getDrawable(R.drawable.shape_view_products_detail_item)
            }
        }
        initListener()
    }

    /**
     * Must run before startVisible, which fetches and reads the cache by this id. When no login
     * service exists or no user is logged in, the uid compares as 0.
     */
    fun refresh(productId: Long) {
        KLog.i(TAG, "refresh() productId=$productId")
        findViewById<TextView>(R.id.big_id).text = productId.toString()
        if ((ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid()
                        ?: 0L) == mViewModel.uid) {
            findViewById<AppCompatTextView>(R.id.btn_follow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.btn_send_flower).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.btn_follow).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.btn_send_flower).visibility = View.VISIBLE
        }
        this.productId = productId
    }

    private fun renderView() {
        KLog.i(TAG, "renderView() product=$product")
        // The wave animation starts on every render, including the cached render in startVisible;
        // invisible stops it.
        findViewById<SVGAImageView>(R.id.svga_wave).startAnimation()
        product?.apply {
            findViewById<AppCompatTextView>(R.id.tv_products_title).text = name
            findViewById<AppCompatTextView>(R.id.tv_user_name).text = nick
            // With zero flowers, a text label is shown instead of the count.
            findViewById<AppCompatTextView>(R.id.tv_flower_count).text = if (flowers > 0) "$flowers" else "送花"
            PicLoader.with(context).load(logo).circleCrop().into(findViewById<AppCompatImageView>(R.id.iv_user_header))
            PicLoader.with(context).load(coverurl).into(findViewById<AppCompatImageView>(R.id.iv_bg))
        }
    }

    override fun startVisible(direction: SlideDirection) {
        // A zero-duration fade with fillAfter hides the control at once, so each newly shown page
        // starts without it.
        findViewById<AppCompatImageView>(R.id.btn_audio_control).startAnimation(AlphaAnimation(1f, 0f).apply {
            duration = 0L
            fillAfter = true
        })
        // Cancels a fetch left over from an earlier binding before starting a new one.
        mGetSingProductDisposable?.apply {
            if (!isDisposed) dispose()
        }
        // The cached copy fills the page immediately, but the fetch still runs, and its reply
        // re-renders and calls checkAndPlay.
        val cachedProduct = mViewModel.productCache[productId]
        if (cachedProduct != null) {
            this.product = cachedProduct
            renderView()
        }
        mGetSingProductDisposable = mViewModel.fetchSingProduct(productId)
    }

    override fun completeVisible(direction: SlideDirection) {
        this.isCanPlayVoice = true
        // Starts playback now if the product is already loaded; otherwise the singProductResult
        // observer starts it later.
        checkAndPlay()
    }

    override fun invisible(direction: SlideDirection) {
        this.isCanPlayVoice = false
        // Zeroing the id makes the observer ignore results that arrive after the page has left.
        productId = 0L
        product = null
        mGetSingProductDisposable?.dispose()
        isPlayedOnce = false
        releasePlayer()
        findViewById<SVGAImageView>(R.id.svga_wave).stopAnimation()
    }

    private fun playAudio() {
        // The null check on mPlayer stops a second player from being created when both
        // checkAndPlay paths fire. A null songurl means nothing plays.
        if (product?.songurl != null && mPlayer == null) {
            mPlayer = MediaPlayer().apply {
                setOnCompletionListener {
                    findViewById<AppCompatImageView>(R.id.btn_audio_control).startAnimation(AlphaAnimation(0f, 1f).apply {
                        duration = 300
                        fillAfter = true
                    })
                    // Releasing on completion leaves mPlayer null, so a replay tap creates a fresh
                    // player through checkAndPlay.
                    isPlayedOnce = true
                    releasePlayer()
                    KLog.i(TAG, "mPlayer OnCompletion")
                    listener?.onPlayCompletion()
                }
                setOnBufferingUpdateListener { _, _ ->
                }
                setOnPreparedListener {
                    KLog.i(TAG, "mPlayer OnPrepared")
                    // prepareAsync returns before the player is ready, so start is called only
                    // from this callback.
                    start()
                    isVoicePrepare = true
                }
                product?.let {
                    it.songurl?.let { url -> setDataSource(url) }
                }
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                prepareAsync()
                // Kept in the view model's players list until releasePlayer removes it.
                mViewModel.players.add(this)

            }
        }
    }

    // Releases the player off the main thread.
    @SuppressLint("CheckResult")
    private fun releasePlayer() {
        // Cleared first, so taps that arrive during release do not pause or resume.
        isVoicePrepare = false
        mPlayer?.apply {
            // Only the release call moves to the io thread; the field is cleared right away, so
            // later calls on this view never touch the released instance.
            Observable.just(this)
                    .observeOn(Schedulers.io())
                    .subscribe({
                        it.release()
                    }, {
                        it.printStackTrace()
                    })
        }
        // Removal must come before nulling the field, because it matches on this reference.
        mViewModel.players.remove(mPlayer)
        mPlayer = null
    }

    private fun pauseAudio() {
        mPlayer?.run {
            if (isPlaying) pause()
        }
    }

    private fun resumeAudio() {
        mPlayer?.run {
            if (!isPlaying) start()
        }
    }

    private fun checkAndPlay() {
        if (product != null && isCanPlayVoice) {
            playAudio()
        }
    }


    private fun initListener() {
        findViewById<AppCompatTextView>(R.id.btn_follow).click {
            requestFollow()

        }
        findViewById<LinearLayout>(R.id.btn_share).click { share() }
        findViewById<LinearLayout>(R.id.btn_send_flower).click { sendFlower() }
        findViewById<AppCompatImageView>(R.id.btn_audio_control).click { onAudioControlClick() }
    }

    private fun onAudioControlClick() {
        // After a completed play, a tap fades the control out and starts a new player.
        // checkAndPlay still requires the page to be fully visible.
        if (isPlayedOnce) {
            findViewById<AppCompatImageView>(R.id.btn_audio_control).startAnimation(AlphaAnimation(1f, 0f).apply {
                duration = 300
                fillAfter = true
            })
            isPlayedOnce = false
            checkAndPlay()
            return
        }
        mPlayer?.also { player ->
            if (isVoicePrepare) {
                if (player.isPlaying) {
                    // Pausing fades the control in, and resuming fades it out.
                    pauseAudio()
                    findViewById<AppCompatImageView>(R.id.btn_audio_control).startAnimation(AlphaAnimation(0f, 1f).apply {
                        duration = 300
                        fillAfter = true
                    })
                } else {
                    resumeAudio()
                    findViewById<AppCompatImageView>(R.id.btn_audio_control).startAnimation(AlphaAnimation(1f, 0f).apply {
                        duration = 300
                        fillAfter = true
                    })
                }
            }
        }
    }

    private fun requestFollow() {
        // A missing login service or a uid of 0 counts as logged out.
        if ((ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid()
                        ?: 0L) == 0L
        ) {
            ToastUtil.showToast("请登录再关注哈")
            return
        }
        if (mViewModel.uid != 0L) {
            // The button's current label decides the action: the not-followed label sends 1
            // (follow), and any other label sends 0 (unfollow).
            if (findViewById<AppCompatTextView>(R.id.btn_follow).text == "关注") {
                (mViewModel.changeFollow(mViewModel.uid, 1))
            } else {
                (mViewModel.changeFollow(mViewModel.uid, 0))
            }
        }
    }

    private fun share() {
        val activity = context as FragmentActivity
        ServiceManager.getService(IShareService::class.java)?.getShareResource("songShare") {
            // For example, a resource of R with product 5, uid 7 and index 2 gives
            // R?id=5&uid=7&index=2.
            val shareUrl = "${it}?id=${productId}&uid=${mViewModel.uid}&index=${mViewModel.index}"
            ServiceManager.getService(IShareService::class.java)?.showDialog(activity.fragmentManager, product?.name, product?.nick, shareUrl, product?.coverurl, null)

        }
    }

    private fun sendFlower() {
        // The flower goes to the view model's uid for the currently bound product id.
        mViewModel.sendFlower(mViewModel.uid, productId)
    }

    var listener: ProductsDetailItemViewListener? = null
    /**
     * Non-null only from playAudio until releasePlayer.
     */
    private var mPlayer: MediaPlayer? = null
}
