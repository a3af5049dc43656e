/*
 * Describes how many row layouts a list uses and which layout each position or data item gets;
 * FixedViewTypeProvider covers the single-type case.
 */
package com.tormerex.cloud.adapter;

/**
 * 数据对应的viewType提供者
 */
public interface ViewTypeProvider<T> {
    /**
     * @return viewType的数量, 即多种ViewHolder的个数
     */
    public int getTypeCount();

    /**
     * @param position 当前条目的位置
     * @return 获取该position的viewType
     */
    public int getTypeAt(int position);

    /**
     * @param position 当前条目的位置
     * @param data     当前条目对应的数据
     * @return 获取该position, data的viewType
     */
    public int getTypeFor(int position, T data);

    /**
     * getTypeCount is always 1 and getTypeAt returns the constructor's value for every position,
     * while getTypeFor returns 0 whatever the data.
     */
    public static class FixedViewTypeProvider<D> implements ViewTypeProvider<D> {
        private int viewType;

        public FixedViewTypeProvider(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getTypeCount() {
            return 1;
        }

        @Override
        public int getTypeAt(int position) {
            return viewType;
        }

        @Override
        public int getTypeFor(int position, D data) {
            return 0;
        }

    }
}
