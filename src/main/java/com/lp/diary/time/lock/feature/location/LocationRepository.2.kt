package com.lp.diary.time.lock.feature.location
