package com.tormerex.cloud.module.notice.fragment;

/** 未读人员: the receivers of the host's notice who have not read it yet. */
public class UnreadUserFragment extends ReadUserFragment {

    public UnreadUserFragment() {
        readStatus = 0;
    }
}
