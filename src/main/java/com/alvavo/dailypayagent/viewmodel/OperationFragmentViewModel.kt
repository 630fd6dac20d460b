/*
 * Fetches operation reports through RetrofitClient.newApiService and publishes each result into
 * its own MutableLiveData for observers. Statistics and face-pay loads report their outcome
 * through refreshStatus, while getAnalyze drives loadingStatus around three combined requests.
 * Each request runs inside BaseViewModel's launch helper, whose second block resets the status
 * flag.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.reslut.FacepayItem
import com.alvavo.dailypayagent.model.reslut.ResultAnalyze
import com.alvavo.dailypayagent.model.reslut.ResultRatio
import com.alvavo.dailypayagent.model.reslut.ResultStatistics
import com.alvavo.dailypayagent.model.reslut.ResultTrends
import com.alvavo.dailypayagent.net.RetrofitClient

class OperationFragmentViewModel : BaseViewModel() {

    val mStatisticsData = MutableLiveData<ResultStatistics>()
    val mAnalyzeData = MutableLiveData<ResultAnalyze>()
    val mTrendsData = MutableLiveData<ResultTrends>()
    val mRatioData = MutableLiveData<ResultRatio>()
    val mFacepayData = MutableLiveData<MutableList<FacepayItem>>()

    /**
     * Set true after a statistics or face-pay load succeeds and false after one fails; both loads
     * share this flag, so an observer cannot tell which one finished.
     */
    val refreshStatus = MutableLiveData<Boolean>()
    val loadingStatus = MutableLiveData<Boolean>()

    fun getStatistics() {

        launch({
            mStatisticsData.value = RetrofitClient.newApiService.getStatistics().apiData()
            refreshStatus.value = true
        }, {
            refreshStatus.value = false
        })
    }

    fun getAnalyze(timeType: Int) {

        // Set before launching so the indicator shows at once; both the success path and the
        // failure path clear it.
        loadingStatus.value = true

        launch({
            // The three reports are requested in parallel and published only once all have arrived
            val analyzeDeferred = async { RetrofitClient.newApiService.getAnalyze(timeType).apiData() }
            val trendsDeferred = async { RetrofitClient.newApiService.getTrends(timeType).apiData() }
            val ratioDeferred = async { RetrofitClient.newApiService.getRatio(timeType).apiData() }

            // Awaiting in order still waits for all three; no LiveData here is updated unless
            // every call returned, so a partial set is never published.
            val analyze = analyzeDeferred.await()
            val trends = trendsDeferred.await()
            val ratio = ratioDeferred.await()

            mAnalyzeData.value = analyze
            mTrendsData.value = trends
            mRatioData.value = ratio

            loadingStatus.value = false
        }, {
            loadingStatus.value = false
        })
    }

    fun getFacepay(timeType: Int) {

        launch({
            // Stores null when apiData() yields null, because the safe call skips items.
            mFacepayData.value = RetrofitClient.newApiService.getFacepay(timeType).apiData()?.items
            refreshStatus.value = true
        }, {
            refreshStatus.value = false
        })
    }
}
