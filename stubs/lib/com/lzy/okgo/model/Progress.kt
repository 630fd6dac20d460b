// Stand-in for OkGo's Progress (com.lzy.okgo.model), not served by any registry here: how far a
// download has come, as this app reads it.
package com.lzy.okgo.model

/** [fraction] runs from 0 to 1; it stays 0 while the total size is unknown. */
class Progress(val fraction: Float)
