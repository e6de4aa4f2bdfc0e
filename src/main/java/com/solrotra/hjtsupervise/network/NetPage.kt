/*
 * Keeps the page number, the hasNext flag and the accumulated items for a paged list. Call init()
 * before the first request, send current() and pageSize() with each request, pass each result to
 * handle(), and load more only while hasNext() is true.
 */
package com.solrotra.hjtsupervise.network

/**
 * 分页使用的页码帮助类,List列表中会有许多重复的地方，使得代码量体积大，提供此类减少相关代码量
 */
class NetPage<E>
@JvmOverloads
constructor(
    pageSize: Int = 20,
    firstIndex: Int = 1
) {

    private var hasNext = false
    private var PAGE_SIZE = 20//默认分页大小
    private var FIRST_INDEX = 1//默认起始页码
    private var current = 1//默认的当前页码，从1开始
    //page的内部数据类，目前设定的是List的类
    private val list: MutableList<E> = ArrayList()

    init {
        PAGE_SIZE = pageSize
        FIRST_INDEX = firstIndex
    }


    /**
     * @param list 返回的数据集合
     */
    fun handle(list: List<E>?): MutableList<E> {
        // A null or empty result on the first page clears the list so the empty state shows. On a
        // later page it keeps what was already loaded and stops paging.
        if (list == null || list.isEmpty()) {
            if (current == FIRST_INDEX)
                this.list.clear()
            hasNext = false
        } else {
            val size = list.size
            //第一页时清空列表
            if (current == FIRST_INDEX)
                this.list.clear()
            //列表添加元素
            this.list.addAll(list)
            //如果本次返回的数据够一页则进入下一页
            if (size >= PAGE_SIZE) {
                hasNext = true
                // With a page size of 20, a result of 20 items moves current from 1 to 2 and sets
                // hasNext. A result of 7 leaves current unchanged and clears hasNext.
                current++
            } else {
                hasNext = false
            }
        }
        // The same internal list is returned every time, so a reference held by an adapter changes
        // on later handle calls.
        return this.list
    }

    /**
     * 初始化page
     */
    fun init() {
        current = FIRST_INDEX
        hasNext = true
    }

    fun pageSize(): Int {
        return PAGE_SIZE
    }

    fun current(): Int {
        return current
    }

    fun hasNext(): Boolean {
        return hasNext
    }

}
