package com.alvavo.dailypayagent.base
