/*
 * States a paged list's load-more footer can be in.
 */
package com.alvavo.dailypayagent.common

enum class LoadMoreStatus{
    LOADING, COMPLETED, ERROR, END
}
