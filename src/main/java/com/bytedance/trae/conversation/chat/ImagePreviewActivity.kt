/*
 * Shows one image full screen on black. onCreate builds a FrameLayout holding a Fresco
 * SimpleDraweeView and a centered ProgressBar, then loads a URL passed in the intent, or first
 * resolves an image id through the upload API on the IO dispatcher. One touch listener on the
 * container passes each event to a pinch detector and a tap detector, then handles one-finger
 * panning itself. Zoom and pan are written as scale and translation on the drawee view.
 * currentScale is shared state that the pan, pinch, double-tap and animation code all read and
 * write, and a single tap closes the screen.
 */
package com.bytedance.trae.conversation.chat

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.ApiHost
import com.bytedance.trae.common.activity.TraeCommonAppCompatActivity
import com.bytedance.trae.conversation.imageupload.ConversationCopilotImageUploadApi
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImagePreviewActivity : TraeCommonAppCompatActivity() {
    private lateinit var draweeView: SimpleDraweeView
    private lateinit var progressBar: ProgressBar

    override val isLightStatusBar: Boolean = false

    override fun getDecorViewBackgroundColor(): Int {
        return Color.BLACK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.BLACK)
        }

        // Init DraweeView
        draweeView = SimpleDraweeView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // FIT_CENTER makes scale 1 show the whole image; zooming scales the whole view, so
            // panning moves the view rather than the image inside it.
            hierarchy = GenericDraweeHierarchyBuilder.newInstance(resources)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build()
        }

        // Progress Bar
        progressBar = ProgressBar(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            // Shown only by fetchAndLoadImage; the direct-URL path never shows it.
            visibility = View.GONE
        }

        container.addView(draweeView)
        // Added after the drawee view so the spinner draws on top of the image.
        container.addView(progressBar)

        setContentView(container)

        // Attached to the full-screen container, not the drawee view, so gestures work anywhere on
        // screen, even outside a scaled image.
        setupTouchHandling(container)

        // Load image if passed
        val intentUrl = intent.getStringExtra(EXTRA_RESOLVED_URL)
        val imageId = intent.getStringExtra(EXTRA_IMAGE_ID)
        // A non-empty URL wins and the image id is ignored; for example, start(ctx, "", "abc")
        // takes the fetch path. With neither value the activity finishes at once.
        if (!intentUrl.isNullOrEmpty()) {
            loadImage(intentUrl)
        } else if (!imageId.isNullOrEmpty()) {
            fetchAndLoadImage(imageId)
        } else {
            finish()
        }
    }

    // Animation & Gestures
    private var currentScale = 1.0f

    /**
     * The pointer whose movement drives panning; INVALID_POINTER_ID between gestures.
     */
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    private var scaleAnimator: ValueAnimator? = null

    /**
     * Cleared by a second finger or a pinch start and set again only on the next ACTION_DOWN, so
     * lifting one finger after a pinch does not resume panning.
     */
    private var isDragging = false

    private fun setupTouchHandling(container: View) {

        // The detectors run before the switch, so onScaleBegin can clear isDragging and
        // isInProgress is current before the MOVE branch checks them.
        container.setOnTouchListener { v, event ->
            scaleGestureDetector.onTouchEvent(event)
            gestureDetector.onTouchEvent(event)

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    activePointerId = event.getPointerId(0)
                    lastTouchX = event.x
                    lastTouchY = event.y
                    isDragging = true
                }
                MotionEvent.ACTION_MOVE -> {

                    if (!scaleGestureDetector.isInProgress && isDragging) {
                        // Returns a negative index if the tracked pointer is not in this event;
                        // the guard skips such moves.
                        val pointerIndex = event.findPointerIndex(activePointerId)
                        if (pointerIndex >= 0) {
                            val x = event.getX(pointerIndex)
                            val y = event.getY(pointerIndex)

                            val dx = x - lastTouchX
                            val dy = y - lastTouchY

                            // At scale 1 or below, only the last position is updated. This way, a
                            // later pan does not jump by the motion made while unzoomed.
                            if (currentScale > MIN_SCALE) {
                                // Pan
                                draweeView.translationX += dx
                                draweeView.translationY += dy
                            }

                            lastTouchX = x
                            lastTouchY = y
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    activePointerId = MotionEvent.INVALID_POINTER_ID
                    isDragging = false
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    isDragging = false // Stop panning if multi-touch
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    val pointerIndex = event.actionIndex
                    val pointerId = event.getPointerId(pointerIndex)
                    if (pointerId == activePointerId) {
                        // When the tracked finger lifts, tracking moves to another finger: index 0
                        // lifting hands over to 1, any other to 0. The reset position avoids a
                        // jump on the next move.
                        val newPointerIndex = if (pointerIndex == 0) 1 else 0
                        if (newPointerIndex < event.pointerCount) {
                            lastTouchX = event.getX(newPointerIndex)
                            lastTouchY = event.getY(newPointerIndex)
                            activePointerId = event.getPointerId(newPointerIndex)
                        }
                    }
                }
            }
            // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
            // this listener and both detectors.
            true
        }
    }

    private val scaleGestureDetector by lazy {
        ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                scaleAnimator?.cancel()
                isDragging = false // Pinch takes priority
                return true
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scaleFactor = detector.scaleFactor
                // The range is 0.5 to 5. For example, 4 × 1.5 = 6 becomes 5, and 0.8 × 0.5 = 0.4
                // becomes 0.5; scales under 1 last only until the pinch ends.
                currentScale = (currentScale * scaleFactor).coerceIn(MIN_SCALE * 0.5f, MAX_SCALE) // Allow slightly lower for bounce

                draweeView.scaleX = currentScale
                draweeView.scaleY = currentScale
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                // Zoom above 1 is kept as it is; only an under-zoom springs back, with translation
                // reset to 0.
                if (currentScale < MIN_SCALE) {
                    // Return to 1.0
                    animateToScale(MIN_SCALE)
                }
            }
        })
    }

    private val gestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Fires only after the double-tap timeout passes with no second tap, so a double tap
            // zooms without closing the screen.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                finish()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Toggle: any zoom above 1 resets to fit; exactly 1 zooms to 2.5.
                if (currentScale > MIN_SCALE) {
                    animateToScale(MIN_SCALE)
                } else {
                    animateToScale(DOUBLE_TAP_SCALE)
                }
                return true
            }
        })
    }

    private fun animateToScale(targetScale: Float) {
        // Cancelling first keeps two animators from writing currentScale at once; the new one
        // starts from wherever the last one stopped.
        scaleAnimator?.cancel()

        val startScale = currentScale
        val startX = draweeView.translationX
        val startY = draweeView.translationY

        // Only a return to MIN_SCALE re-centres the view; zooming to DOUBLE_TAP_SCALE keeps the
        // present translation.
        val isResetBounds = targetScale == MIN_SCALE
        val targetX = if (isResetBounds) 0f else startX
        val targetY = if (isResetBounds) 0f else startY

        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = ANIM_DURATION
            this.interpolator = DecelerateInterpolator()
            addUpdateListener {
                val fraction = it.animatedValue as Float

                // Linear blend on the interpolated fraction, for example 1.0 toward 2.5 at
                // fraction 0.4 gives 1.6. Writing currentScale lets a pinch begun mid-animation
                // (which cancels it) continue from the shown size.
                currentScale = startScale + (targetScale - startScale) * fraction
                draweeView.scaleX = currentScale
                draweeView.scaleY = currentScale

                draweeView.translationX = startX + (targetX - startX) * fraction
                draweeView.translationY = startY + (targetY - startY) * fraction
            }
            start()
        }.also { scaleAnimator = it }
    }

    private fun loadImage(url: String) {
        val uri = Uri.parse(url)
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setOldController(draweeView.controller)
            .build()
        draweeView.controller = controller
    }

    private val imageUploadApi by lazy {
        // The base URL is supplied as a lambda built from ApiHost.TRAE_MC_HOST.
        ConversationCopilotImageUploadApi(
            { "https://${ApiHost.TRAE_MC_HOST}/" }
        )
    }

    private fun fetchAndLoadImage(imageId: String) {
        progressBar.visibility = View.VISIBLE
        // lifecycleScope ties the request to the activity's lifetime, and the main dispatcher it
        // uses lets the progress bar and loadImage touch views after withContext returns.
        lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    imageUploadApi.getImageUrls(listOf(imageId))
                }
                // The result is looked up by the requested id; a missing or empty entry leaves the
                // viewer black with the spinner hidden.
                val resolvedUrl = result[imageId]
                if (!resolvedUrl.isNullOrEmpty()) {
                    loadImage(resolvedUrl)
                }
            } catch (_: Throwable) {
            }
            // Runs after success, an empty result or a swallowed exception, so the spinner is
            // hidden in every case that reaches it.
            progressBar.visibility = View.GONE
        }
    }

    companion object {
        private const val EXTRA_RESOLVED_URL = "extra_resolved_url"
        private const val EXTRA_IMAGE_ID = "extra_image_id"

        /**
         * Either value may be null; a null extra reads back as null, and onCreate's precedence
         * then decides which one is used.
         */
        fun start(context: Context, resolvedUrl: String?, imageId: String?) {
            context.startActivity(
                Intent(context, ImagePreviewActivity::class.java).apply {
                    putExtra(EXTRA_RESOLVED_URL, resolvedUrl)
                    putExtra(EXTRA_IMAGE_ID, imageId)
                }
            )
        }

        /**
         * Scale at which the image just fits; panning is disabled at or below it, and it is the
         * target for every reset.
         */
        private const val MIN_SCALE = 1.0f
        private const val MAX_SCALE = 5.0f
        private const val DOUBLE_TAP_SCALE = 2.5f
        private const val ANIM_DURATION = 250L
    }
}
