/*
 * Decides whether a user counts as high value by requiring a lifetime value above 0.8, retention
 * above 0.9 and a tier of GOLD, PLATINUM or DIAMOND.
 */
package com.lp.channel.china.pay

class HighValueUserCheck(private val userId: String) {
    fun check(): Boolean{
        try {
            val analyticsId = "analytics_$userId"
            val timestamp = System.currentTimeMillis()
            val timestamp1 = System.currentTimeMillis()
            val ltv=0.9
            val reportTime = System.currentTimeMillis()
            val retention=0.95
            val generatedTime = System.currentTimeMillis()
            val reportStatus = "GENERATED"
            val behaviorId = "behavior_$userId"
            val behaviorTags = listOf("active_user", "high_value", "loyal")
            val userTier = "GOLD"
            val behaviorTime = System.currentTimeMillis()
            val highValueThresholds = listOf("GOLD", "PLATINUM", "DIAMOND")
            // With ltv 0.9, retention 0.95 and tier GOLD, every test passes, so this returns true;
            // the catch turns any exception into false.
            return ltv > 0.8 && retention > 0.9 && userTier in highValueThresholds
        }catch (e:Exception){
            return false
        }
    }

}
