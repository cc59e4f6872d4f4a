// Library copies moved verbatim out of LockUtils (Lottie keyframe parsers, Firebase components,
// Material ripple unwrap); nothing in the tree reaches them. Stays in pending.
package app.lifecycle.task

import android.content.Context
import android.graphics.drawable.Drawable
import animatable.AnimatableList
import app.core.bridge.SettingsComponent
import com.airbnb.lottie.i_2
import com.google.android.material.internal.g
import components.ComponentSpec
import components.ConstantFactory
import components.DependencyRef
import drawables.RippleWrapperDrawable
import gradient.GradientData
import json.JsonValueReader
import json.KeyframeShape
import keyframes.KeyframePair
import parser.KeyframeParser
import scale.ScaleUtils
import support.ExtractorFactory

        fun unwrapDrawable(drawable: Drawable?): Drawable? {
            if (drawable is RippleWrapperDrawable) {
                // A RippleWrapperDrawable maps to null. Any other drawable, including null, is
                // returned as is.
                return null
            }
            return drawable
        }

        fun createDependencyComponent(name: String, extractor: g): ComponentSpec {
            val builder = ComponentSpec.builder(SettingsComponent::class.java)
            builder.type = 1
            builder.add(DependencyRef.required(Context::class.java))
            builder.factory = ExtractorFactory(name, 16, extractor)
            return builder.build()
        }

        fun createSettingsComponent(name: String, key: String): ComponentSpec {
            val settingsComponent = SettingsComponent(name, key)
            val builder = ComponentSpec.builder(SettingsComponent::class.java)
            builder.type = 1
            builder.factory = ConstantFactory(settingsComponent)
            return builder.build()
        }


        fun createPositionKeyframes(container: JsonValueReader, composition: i_2, isDp: Boolean): u4.b_2 {
            // Values are scaled only when isDp is set. Otherwise they are parsed at scale 1.
            val scale = if (isDp) ScaleUtils.scaleFactor2() else 1f
            val keyframes = KeyframeParser.parse(container, composition, scale, y4.f.c, false)
            return u4.b_2(17, keyframes)
        }

        fun createOpacityKeyframes(container: KeyframeShape, composition: i_2): AnimatableList {
            val keyframes = KeyframeParser.parse(container, composition, 1f, y4.f.b, false)
            return AnimatableList(keyframes, 0)
        }

        fun createPathKeyframes(
            container: KeyframeShape,
            composition: i_2,
            inMergeMode: Int
        ): AnimatableList {
            val gradientColorParser = P.c_2(10)
            gradientColorParser.b = inMergeMode
            val keyFrameList = KeyframeParser.parse(container, composition, 1f, gradientColorParser, false)

            // Start and end gradients with different stop counts cannot be interpolated pairwise.
            // Both are resampled onto the union of their values. Example: start [0, 0.5, 1] and
            // end [0, 1] merge to [0, 0, 0.5, 1, 1], which dedupe to [0, 0.5, 1]. Pairs with equal
            // sizes are left unchanged.
            for (keyFrameIndex in keyFrameList.indices) {
                // Every parsed keyframe must be a KeyframePair, or the cast throws.
                val keyframeA = keyFrameList[keyFrameIndex] as KeyframePair
                val start = keyframeA.startValue as GradientData?
                val end = keyframeA.endValue as GradientData?
                if (start != null && end != null) {
                    if (start.colors.size != end.colors.size) {
                        val positions = FloatArray(start.colors.size + end.colors.size)
                        start.colors.copyInto(positions, 0, 0, start.colors.size)
                        end.colors.copyInto(positions, start.colors.size, 0, end.colors.size)
                        positions.sort()

                        // NaN never equals any float, so the first value is always kept. Deduping
                        // only adjacent values works because the array was sorted just before.
                        var last = Float.NaN
                        var index = 0
                        for (position in positions) {
                            if (position != last) {
                                positions[index] = position
                                index++
                                last = position
                            }
                        }
                        val finalPositions = positions.copyOfRange(0, index)
                        keyFrameList[keyFrameIndex] = KeyframePair(start.resample(finalPositions), end.resample(finalPositions))
                    }
                }
            }
            return AnimatableList(keyFrameList, 1)
        }

        fun createRotationKeyframes(container: JsonValueReader, composition: i_2): AnimatableList {
            val keyFrameList = KeyframeParser.parse(container, composition, 1f, y4.f.d, false)
            return AnimatableList(keyFrameList, 2)
        }

        fun createTrimKeyframes(container: KeyframeShape, composition: i_2): AnimatableList {
            val keyframes = KeyframeParser.parse(container, composition, ScaleUtils.scaleFactor2(), y4.f.f, true)
            return AnimatableList(keyframes, 3)
        }

