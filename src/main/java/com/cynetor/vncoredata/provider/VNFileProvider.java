/*
 * Subclasses the AndroidX FileProvider with no changes.
 */
package com.cynetor.vncoredata.provider;

import androidx.core.content.FileProvider;

public class VNFileProvider extends FileProvider {
}
