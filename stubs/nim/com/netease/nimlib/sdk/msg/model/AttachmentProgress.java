// Stand-in for the NIM SDK class: transfer progress of an attachment. Files stay local, so none is ever reported.
package com.netease.nimlib.sdk.msg.model;

public class AttachmentProgress {
}
