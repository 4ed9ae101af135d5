/*
 * Sets up a portrait-only screen with a banner ad, an interstitial ad kept loaded, a messaging
 * topic subscription and a vertical list of fixed entries. onCreate runs every step in order. The
 * interstitial must be created and given its listener before requestNewInterstitial first runs,
 * because that method loads into mInterstitialAd. After each close, the listener starts a new load
 * so onBackPressed can find a ready ad again.
 */
package ixvotra.for_baby

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.messaging.FirebaseMessaging

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate only after setContentView, because findViewById needs the inflated
     * layout.
     */
    lateinit var mAdView:AdView
    /**
     * This is lateinit, so any use before onCreate assigns it throws; onBackPressed and the close
     * listener run only after onCreate.
     */
    lateinit var mInterstitialAd: InterstitialAd
    internal lateinit var uptodown: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_main)
        mAdView = findViewById(R.id.adView)

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        mInterstitialAd.adListener = object : AdListener() {
            /** Code to be executed when the interstitial ad is closed.  */
            override fun onAdClosed() {
                // An interstitial can be shown once per load, so loading again here lets isLoaded
                // turn true for the next back press.
                requestNewInterstitial()
            }
        }

        requestNewInterstitial()

        val topic = "news"
        // The returned task is not awaited, so screen setup continues while the subscription
        // completes in the background.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)

        val mRecyclerView = findViewById<RecyclerView>(R.id.my_recycler_view)
        // Vertical and not reversed, so the row added first is drawn at the top.
        val mLayoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        mRecyclerView.layoutManager = mLayoutManager

        // Each row holds a title, an index equal to its list position (0 to 37) and an image from
        // m001 to m038, with index n paired with image n+1. Titles repeat (the first title sits at
        // indexes 0 and 15), so only the index and image tell such rows apart.
        val rows = ArrayList<data>()
        rows.add(data("أنشوده الحروف",0, R.drawable.m001))
        rows.add(data("ألوان",1, R.drawable.m002))
        rows.add(data("الارنب والتعلب",2, R.drawable.m003))
        rows.add(data("أنا الفرخة",3, R.drawable.m004))
        rows.add(data("الببغاء",4, R.drawable.m005))
        rows.add(data("جدو علي",5, R.drawable.m006))
        rows.add(data("البطاطا",6, R.drawable.m007))
        rows.add(data("بطة",7, R.drawable.m008))
        rows.add(data("الحلو صار يحبى",8, R.drawable.m009))
        rows.add(data("النحلة",9, R.drawable.m010))
        rows.add(data("الراعى الكذاب",10, R.drawable.m011))
        rows.add(data("حميدو",11, R.drawable.m012))
        rows.add(data("ماما جابت بيبى",12, R.drawable.m013))
        rows.add(data("ماما زمانها جاية",13, R.drawable.m014))
        rows.add(data("سنجوبة",14, R.drawable.m015))
        rows.add(data("أنشوده الحروف",15, R.drawable.m016))
        rows.add(data("ألوان",16, R.drawable.m017))
        rows.add(data("الارنب والتعلب",17, R.drawable.m018))
        rows.add(data("أنا الفرخة",18, R.drawable.m019))
        rows.add(data("الببغاء",19, R.drawable.m020))
        rows.add(data("جدو علي",20, R.drawable.m021))
        rows.add(data("البطاطا",21, R.drawable.m022))
        rows.add(data("بطة",22, R.drawable.m023))
        rows.add(data("الحلو صار يحبى",23, R.drawable.m024))
        rows.add(data("النحلة",24, R.drawable.m025))
        rows.add(data("الراعى الكذاب",25, R.drawable.m026))
        rows.add(data("حميدو",26, R.drawable.m027))
        rows.add(data("ماما جابت بيبى",27, R.drawable.m028))
        rows.add(data("ماما زمانها جاية",28, R.drawable.m029))
        rows.add(data("سنجوبة",29, R.drawable.m030))
        rows.add(data("الراعى الكذاب",30, R.drawable.m031))
        rows.add(data("حميدو",31, R.drawable.m032))
        rows.add(data("ماما جابت بيبى",32, R.drawable.m033))
        rows.add(data("ماما زمانها جاية",33, R.drawable.m034))
        rows.add(data("سنجوبة",34, R.drawable.m035))
        rows.add(data("ماما جابت بيبى",35, R.drawable.m036))
        rows.add(data("ماما زمانها جاية",36, R.drawable.m037))
        rows.add(data("سنجوبة",37, R.drawable.m038))

        //activate the adapter
        val mAdapter = CustomAdapterr(rows)
        mRecyclerView.adapter = mAdapter


    }

    /**
     * Builds a fresh request for each load; it runs once from onCreate and again whenever the
     * interstitial is closed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)
    }

    override fun onBackPressed() {
        // This stays false until the load begun in onCreate completes, so an early back press
        // takes the else branch.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            finish()
        }
        finish()
    }
}
