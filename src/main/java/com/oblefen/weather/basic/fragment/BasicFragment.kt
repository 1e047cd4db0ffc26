/*
 * Base fragment that inflates and caches its root view once, runs subclass setup in onContentReady
 * a single time, and republishes each lifecycle callback as a FragmentEvent on a BehaviorSubject
 * so RxLifecycle can end subscriptions. Start events are emitted after the super call and end
 * events before it, so bound streams complete while the fragment is still in the state they relied
 * on. It also keeps the attached context for getContext and startActivity, and forwards toasts to
 * a BasicActivity host.
 */
package com.oblefen.weather.basic.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import com.oblefen.weather.basic.activity.BasicActivity

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

abstract class BasicFragment : Fragment(),
    LifecycleProvider<FragmentEvent> {
    /**
     * A BehaviorSubject replays the latest event to late subscribers, so bindToLifecycle knows the
     * current state when it is called.
     */
    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()
    private var mContext: Context? = null
    private var mHost: Activity? = null
    /**
     * Falls back to the context saved in onAttach, which onDetach never clears, so after detaching
     * this returns the last attached context.
     */
    override fun getContext(): Context? = super.getContext() ?: mContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    private var mIsCalled: Boolean = false

    protected var mRootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A cached view may still sit in its old container; removing it lets the framework attach
        // it again, since a view that already has a parent cannot be added.
        if (mRootView != null) {
            val parent = mRootView!!.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mRootView)
            }
        } else {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            mRootView = inflater.inflate(getMLayoutRes(), container, false)
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The guard limits onContentReady to one call per instance, matching the reused root view;
        // later view recreations skip setup.
        if (!mIsCalled) {
            mIsCalled = true
            onContentReady(savedInstanceState)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mHost = activity
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    //设置fragment layout资源文件
    protected abstract fun getMLayoutRes(): Int

    //在最后执行，用于继承类初始化fragment数据
    abstract fun onContentReady(savedInstanceState: Bundle?)

    /**
     * 以下是rxLifecycle的内容 遵循lifecycle的规则
     */
    override fun lifecycle(): Observable<FragmentEvent> {
        // hide() stops callers from casting back to the subject and pushing events.
        return lifecycleSubject.hide()
    }

    override fun <T : Any?> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> {
        // bindFragment ends the stream at the event that pairs with the current one, e.g. a
        // subscription made after START completes at STOP.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject)
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        mHost = null
        super.onDetach()
    }

    fun toast(msg: String) {
        // The host must be a BasicActivity; with no host attached the toast is dropped.
        if (activity != null)
            (activity as BasicActivity).toast(msg)
    }

    fun toast(@StringRes msgRes: Int) {
        if (activity != null)
            (activity as BasicActivity).toast(msgRes)
    }

    protected fun <A> startActivity(clazz: Class<A>, data: Bundle? = null) {
        // Uses the context saved at attach and silently does nothing if the fragment was never
        // attached.
        if (null == mContext) {
            return
        }
        val intent = Intent(mContext, clazz)
        if (null != data) {
            intent.putExtras(data)
        }
        mContext!!.startActivity(intent)
    }

    protected fun <A> startActivityForResult(clazz: Class<A>, requestCode: Int, data: Bundle? = null) {
        val activity = activity
        if (null == activity) {
            return
        }
        val intent = Intent(activity, clazz)
        if (null != data) {
            intent.putExtras(data)
        }
        // Starts from the activity, so the result arrives in the activity's onActivityResult, not
        // this fragment's.
        activity.startActivityForResult(intent, requestCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //保存实例的下一次载入，默认为true
        setUserVisibleHint(true)
    }
}
