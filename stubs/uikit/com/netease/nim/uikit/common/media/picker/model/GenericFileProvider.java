// Stand-in for the NetEase UIKit class: the kit's FileProvider (authority com.tormerex.cloud.generic.file.provider).
package com.netease.nim.uikit.common.media.picker.model;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
