/*
 * Empty subclass that takes all its content URI behaviour from the androidx FileProvider.
 */
package dev.mediapicker.kit;

import androidx.core.content.FileProvider;

public final class PickerFileProvider extends FileProvider {
}
