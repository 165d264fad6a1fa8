/*
 * Data-binding mapper subclass whose only member is an empty, zero-capacity layout mapping table.
 */
package com.fenvaro.musiclib;

import binding.BinderMapper;

import android.util.SparseIntArray;

public class DataBinderMapperImpl extends BinderMapper {

    private static final SparseIntArray EMPTY_MAPPINGS = new SparseIntArray(0);
}
