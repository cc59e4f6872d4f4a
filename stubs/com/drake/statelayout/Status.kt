// Stand-in for StateLayout (com.drake.statelayout), which no registry here serves: the states a
// StateLayout shows.
package com.drake.statelayout

enum class Status { LOADING, EMPTY, ERROR, CONTENT }
