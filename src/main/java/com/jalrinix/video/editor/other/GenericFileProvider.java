/*
 * Adds nothing to FileProvider; all behaviour comes from the base class.
 */
package com.jalrinix.video.editor.other;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
