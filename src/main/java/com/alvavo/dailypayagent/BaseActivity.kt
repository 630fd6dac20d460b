/*
 * Base for every screen: it applies a theme chosen by Constant.type, inflates a shared title-bar
 * layout, registers the screen with ActivitysManager, creates a loading dialog and only then calls
 * initView(). Subclasses place their own layout inside flContent through the three-argument
 * setContentView. It also adds slide animations to navigation and hides the soft keyboard on taps
 * outside the focused EditText. On destroy it cancels OkGo requests tagged with the activity,
 * closes the loading dialog and unregisters the screen.
 */
package com.alvavo.dailypayagent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.alvavo.dailypayagent.common.Constant

/**
 * 基础Activity，所有的activity都继承这个
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Created in onCreate before initView(), so subclasses can call showLoading() from initView().
     */
    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the shell layout inflates with it: 1 gives
        // blue, 2 green, 3 orange, and any other value the default.
        when (Constant.type) {
            1 -> setTheme(R.style.AppTheme_blue)
            2 -> setTheme(R.style.AppTheme_green)
            3 -> setTheme(R.style.AppTheme_orange)
            else -> setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_base_title)
        // Colors the status bar, keeps the cl_base_title bar clear of it and asks for dark
        // status-bar icons.
        ImmersionBar.with(this)
            .statusBarColor(R.color.colorPrimaryDark, 0f)
            .titleBar(R.id.cl_base_title)
            .statusBarDarkFont(true, 0.2f)
            .init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Paired with finishActivity in onDestroy, which removes the entry again.
        ActivitysManager.instance.addActivity(this)//添加到栈管理器

        // The back arrow goes through the overridden finish(), so it gets the slide-out animation.
        findViewById<AppCompatImageView>(R.id.iv_base_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })


        // initView() runs last, after the shell layout and loading dialog exist.
        mLoadingDialog = LoadingDialog(this@BaseActivity, "loading...")
        initView()

    }

    /**
     * 初始化试图控件
     */
    abstract fun initView()

    /**
     * 显示loading页面
     */
    protected fun showLoading() {
        // The isShowing checks make repeated show or dismiss calls do nothing.
        if (mLoadingDialog != null && !mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.show()
        }
    }

    /**
     * 关闭loading弹窗
     */
    fun dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss()
        }
    }

    /**
     * 重新布局setContentView
     *
     * @param resource 控件，把自己的布局，放在此处调用即可
     */
    protected fun setContentView(activity: Activity, resource: Int, root: ViewGroup?): View {
        // With a null root the inflated layout itself is returned and added to flContent, below
        // the shared title bar.
        val view = LayoutInflater.from(activity).inflate(resource, root)
        val flContent = findViewById<FrameLayout>(R.id.flContent)
        flContent.addView(view)
        return view
    }

    /**
     * Every forward navigation slides the new screen in from the right; finish() below reverses
     * the direction.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        finish()
    }

    //点击输入框以外的区域时隐藏软键盘
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, so the keyboard is hidden once at the start of a tap, not
        // on every move.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = this@BaseActivity.getCurrentFocus()
            if (isShouldHideInput(v, ev)) {
                val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                im.hideSoftInputFromWindow(v?.windowToken,0)
            }
            // The down event is still dispatched normally after hiding, so the tapped view
            // receives it.
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        // If the window did not consume the event, it falls back to the activity's own
        // onTouchEvent.
        return onTouchEvent(ev)
    }

    /**
     * 判断点击位置是否在当前获得焦点的输入框之外
     *
     * @param v
     * @param event
     * @return
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // window box. For example, an EditText at (40, 300) sized 600x120 covers x 40..640 and y
        // 300..420, so a touch at (700, 350) returns true. The comparisons are strict, so a touch
        // exactly on an edge also counts as outside.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            if (event.x > left && event.x < right
                && event.y > top && event.y < bottom
            ) {
                //如果点击的是输入框区域，保留点击EditText的事件
                return false
            }
            return true //使EditText触发一次失去焦点事件
        }
        return false
    }

    /**
     * 设置标题栏可见性
     *
     * @param visiable
     */
    protected fun setTitleViewVisiable(visiable: Int) {
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE.
        val clTitle: ConstraintLayout = findViewById(R.id.cl_base_title)
        clTitle.visibility = visiable
    }

    /**
     * 设置标题内容
     *
     * @param title
     */
    fun setHeaderTitleText(title: String) {
        val tvTitle: AppCompatTextView = findViewById(R.id.tvTitle)
        tvTitle.text = title
    }

    /**
     * 设置返回按钮的资源
     *
     * @param res
     */
    protected fun setBackRes(res: Int) {
        val backBtn = findViewById<AppCompatImageView>(R.id.iv_base_back)
        backBtn.setImageResource(res)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only OkGo requests that were tagged with this activity instance.
        OkGo.getInstance().cancelTag(this) // 取消网络请求
        dismissLoading()
        // Removes the activity from the shared stack; finish() is called on it again there.
        ActivitysManager.instance.finishActivity(this)
    }
}
