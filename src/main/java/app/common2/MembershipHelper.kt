/*
 * Works out which benefits and feature-access entries a membership tier name grants, plus a
 * discount and a priority flag. It also holds two unrelated helpers, one that opens a store page
 * and one that passes on a recorder state. The static calculateBenefits reads boolean flags
 * through m_2 and hands the tier name and flags to availableBenefits and featureAccess. It then
 * derives the discount from the benefit count and bundles everything into a
 * MembershipBenefitsResult. The member calculateBenefits only forwards to that static method, so
 * an instance's kind plays no part in the result.
 */
package app.common2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordHelper.RecordState
import app.membership.MembershipBenefitsResult

/**
 * 会员权益计算等通用实现
 */
class MembershipHelper(@JvmField val kind: Int) {

    /** The benefits calculator that MembershipTierValidator keeps (kind 0). */
    constructor() : this(0)

    /** The member form that MembershipTierValidator calls: the companion's calculation. */
    @JvmName("calculateBenefitsFor")
    internal fun calculateBenefits(context: Context, tierName: String): MembershipBenefitsResult =
        Companion.calculateBenefits(context, tierName)

    /**
     * The instance slot starts as null and is not assigned anywhere in this class; the fixed
     * instances below are created once, when the companion is first loaded, and differ only in
     * kind.
     */
    companion object {
        // @JvmField exposes each of these to Java as a plain static field on MembershipHelper,
        // with no getter method.
        @JvmField
        var instance: MembershipHelper? = null

        @JvmField
        val booleanFlag: MembershipHelper = MembershipHelper(19)

        @JvmField
        val intFlag: MembershipHelper = MembershipHelper(20)

        @JvmField
        val longFlag: MembershipHelper = MembershipHelper(21)

        @JvmField
        val doubleFlag: MembershipHelper = MembershipHelper(22)

        @JvmField
        val stringFlag: MembershipHelper = MembershipHelper(23)

        @JvmField
        val secondBooleanFlag: MembershipHelper = MembershipHelper(24)

        @JvmField
        val defaultBooleanFlag: MembershipHelper = MembershipHelper(25)

        /**
         * 计算会员权益（主方法）
         */
        @JvmStatic
        internal fun calculateBenefits(context: Context, tierName: String): MembershipBenefitsResult {
            // Logs the raw tier name before any lookup, so the log shows the exact string that the
            // when branches will compare against.
            Log.d("BenefitsCalculator", "Calculating membership benefits for tier: $tierName")

            // Any exception thrown while reading the flags or building the lists lands in the
            // catch below instead of reaching the caller.
            return try {
                // 从配置中获取权益设置
                val benefitConfigs = m_2.f(
                    context,
                    listOf("premium_benefits", "vip_benefits", "exclusive_benefits", "tier_benefits")
                )

                // 获取其他配置项
                val hasAdvancedBenefits = m_2.y(context, "membership_benefits")

                // 计算权益
                val available = availableBenefits(tierName, benefitConfigs, hasAdvancedBenefits)
                // Both lists always start from their base entries, so even an unknown tier gets
                // non-empty results here.
                val access = featureAccess(tierName, benefitConfigs)

                // 记录计算结果
                Log.d("BenefitsCalculator", "Membership benefits calculation:")
                Log.d("BenefitsCalculator", "  Available benefits: ${available.size}")
                Log.d("BenefitsCalculator", "  Feature access count: ${access.size}")
                Log.d("BenefitsCalculator", "  Advanced benefits: $hasAdvancedBenefits")

                // 根据权益数量和配置计算折扣和优先级
                val discount = (available.size * 0.1 + if (hasAdvancedBenefits) 0.3 else 0.0).coerceAtMost(1.0)
                // The discount above is 0.1 per available benefit, plus 0.3 with advanced
                // benefits, capped at 1.0. GOLD without advanced has 6 entries, giving about 0.6.
                // DIAMOND with advanced has 8 entries, giving 0.8 + 0.3 = 1.1, which is capped to
                // 1.0. Priority needs the advanced flag or at least three true values in the
                // config map.
                val priority = hasAdvancedBenefits || benefitConfigs.values.count { it } >= 3

                // Arguments are passed by position; both lists are List<String>, so swapping them
                // would still compile.
                MembershipBenefitsResult(
                    available,
                    access,
                    discount,
                    priority
                )

            } catch (e: Exception) {
                // The fallback repeats the base entries that availableBenefits and featureAccess
                // always add, with zero discount and no priority, so a failure looks like a free
                // tier with no flags set.
                Log.e("BenefitsCalculator", "Membership benefits calculation error: ${e.message}")
                // 返回基础权益
                MembershipBenefitsResult(
                    listOf("basic_support"),
                    listOf("basic_diary", "basic_export"),
                    0.0,
                    false
                )
            }
        }

        /**
         * 计算可用权益
         */
        @JvmStatic
        fun availableBenefits(
            tierName: String,
            benefitConfigs: LinkedHashMap<String, Boolean>,
            hasAdvancedBenefits: Boolean
        ): List<String> {

            val benefits = mutableListOf<String>()

            // 基础权益（所有会员都有）
            benefits.add("basic_support")

            // Tier names match exactly and are case-sensitive, so "gold" or " GOLD" falls through
            // to the else branch.
            when (tierName) {
                "GOLD" -> {
                    benefits.addAll(listOf(
                        "premium_features", "enhanced_support", "advanced_charts",
                        "pdf_export", "premium_themes"
                    ))
                }

                "PLATINUM" -> {
                    benefits.addAll(listOf(
                        "premium_features", "priority_support", "advanced_analytics",
                        "premium_export", "exclusive_themes", "early_access"
                    ))
                }

                "DIAMOND", "ENTERPRISE" -> {
                    // DIAMOND and ENTERPRISE share one branch and get identical lists; this is the
                    // largest set, with 8 entries counting the base one.
                    benefits.addAll(listOf(
                        "unlimited_features", "priority_support", "custom_integration",
                        "dedicated_manager", "enterprise_analytics", "team_collaboration",
                        "white_label_options"
                    ))
                }

                "SILVER" -> {
                    benefits.addAll(listOf(
                        "standard_features", "email_support", "basic_charts", "theme_customization"
                    ))
                }

                else -> {
                    // 免费用户或未知等级
                    if (hasAdvancedBenefits || benefitConfigs.values.any { it }) {
                        // With advanced false and all map values false, only basic_support
                        // remains; a single true value raises the result to 3 entries.
                        benefits.addAll(listOf("premium_trial", "basic_charts"))
                    }
                }
            }

            // Each call builds a fresh list, and no entry repeats within one result, since the
            // base entry and each branch's fixed list are added once.
            return benefits
        }

        /**
         * 计算功能访问权限
         */
        @JvmStatic
        fun featureAccess(tierName: String, benefitConfigs: LinkedHashMap<String, Boolean>): List<String> {

            // Order is the base entries first, then the tier's own entries, the same shape as
            // availableBenefits.
            val access = mutableListOf<String>()

            // 基础功能（免费用户都有）
            access.addAll(listOf("basic_diary", "basic_export"))

            // Unlike availableBenefits, the else branch here ignores the advanced-benefits flag
            // and checks only the config map values.
            when (tierName) {
                "GOLD" -> {
                    access.addAll(listOf(
                        "extended_entries", "advanced_search", "cloud_sync",
                        "premium_templates", "advanced_export"
                    ))
                }

                "PLATINUM" -> {
                    access.addAll(listOf(
                        "unlimited_entries", "advanced_search", "premium_templates",
                        "cloud_sync", "advanced_export", "priority_processing"
                    ))
                }

                "DIAMOND", "ENTERPRISE" -> {
                    access.addAll(listOf(
                        "unlimited_entries", "advanced_search", "team_sharing",
                        "api_access", "custom_integrations", "bulk_operations",
                        "admin_dashboard"
                    ))
                }

                "SILVER" -> {
                    access.addAll(listOf("extended_entries", "basic_search", "cloud_backup", "template_access"))
                }

                else -> {
                    // 免费用户或试用用户
                    if (benefitConfigs.values.any { it }) {
                        // One true value is enough; an empty map has no true values and adds
                        // nothing.
                        access.addAll(listOf("limited_cloud_backup"))
                    }
                }
            }

            return access
        }

        @JvmStatic
        fun launchMarketPage(activity: Activity, uri: Uri, packageName: String): Boolean {
            try {
                // ACTION_VIEW on the given URI, together with setPackage below, limits resolution
                // to activities in packageName that can view it.
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setPackage(packageName)
                // Request code 100 comes back with the result to the activity's onActivityResult.
                activity.startActivityForResult(intent, 100)
                // True means only that the launch call returned without throwing.
                return true
            } catch (e: Exception) {
                // When no activity in packageName accepts the intent, startActivityForResult
                // throws, and that case becomes false instead of a crash.
                return false
            }
        }

        @JvmStatic
        fun formatRecordState(state: RecordState?) {
            // A null state is rendered as the text null by the string template, so null input does
            // not throw here.
            val s = "录音onStateChange state:$state"
            // Passes the current thread's name, the message and a fixed tag; nothing is returned
            // to the caller.
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", s, "SoundRecordView")
        }
    }
}
