package com.braletia.erp;

import android.support.v4.content.FileProvider;

/**
 * The app's own FileProvider, declared in the manifest for content Uris of downloaded APKs.
 */
public class MyFileProvider extends FileProvider {
}
