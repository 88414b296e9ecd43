/*
 * Set helpers over two lists: a union and an intersection, each built with HashSet and printed to
 * standard output, plus a main that runs both on sample integers.
 */
package com.elreto.main.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ListUtil<T> {

    // 并集
    public static <T> HashSet<T> printUnion(List<T> list1, List<T> list2)
    {
        // Duplicates fall away and the set's order is not the lists' order.
        HashSet<T> hs = new HashSet<>();
        int i;
        for (i = 0; i < list1.size(); i++)
        {
            hs.add(list1.get(i));
        }
        for (i = 0; i < list2.size(); i++)
        {
            hs.add(list2.get(i));
        }
        System.out.println(hs);

        return hs;
    }

    // 交集
    public static <T> HashSet<T> printIntersection(List<T> list1, List<T> list2)
    {
        // Holds the result, while hs1 holds list1 for constant-time lookups.
        HashSet<T> hs = new HashSet<>();
        HashSet<T> hs1 = new HashSet<>();
        int i;
        // 把list1存到hashset hs1中
        for (i = 0; i < list1.size(); i++)
        {
            hs1.add(list1.get(i));
        }
        for (i = 0; i < list2.size(); i++)
        {
            // 如果hs1中有list2.get(i)
           if (hs1.contains(list2.get(i)))
            {
                // 则输出list2.get(i)
                System.out.print(list2.get(i) + " ");
                // 并把list2.get(i)存到用来做返回值的那个hs里面
                hs.add(list2.get(i));
            }
        }

        return hs;
    }

    // 程序入口
    public static void main(String[] args)
    {
        // Traced through the two calls, the union is {1, 2, 3, 5, 6, 7, 8, 20}, and the
        // intersection prints "3 6 7 ", following list2's order.
        List<Integer> list1 = Arrays.asList(new Integer[]{7, 1, 5, 2, 3, 6});
        List<Integer> list2 = Arrays.asList(new Integer[]{3, 8, 6, 20, 7});

        // 打印两个数组的并集
        System.out.println("Union of two arrays is : ");
        printUnion(list1, list2);

        // 打印两个数组的交集
        System.out.println("Intersection of two arrays is : ");
        printIntersection(list1, list2);
    }
}
