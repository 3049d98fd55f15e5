/*
 * Builds a deck of 78 cards numbered 1 to 78, each with is_up randomly set to 0 or 1. It then
 * shuffles the deck, cuts it at a random point, and removes and returns five random cards. Each
 * call builds a new deck and Random, so no card repeats within one draw.
 */
package com.caldanix.luca.activity.wenwen;

import com.ixletro.engine.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 塔罗牌的洗牌和抽牌的封装类
 */

public class TaluoDrawer {

    private static final int DRAW_COUNT = 5;  // 每次抽5张

    /**
     * 生成78张随机正逆位的牌, 洗牌, 在任一处切牌, 再随机抽取5张(不重复)
     */

    public static List<TaluoBean> shuffleAndDraw() {

        List<TaluoBean> deck = new ArrayList<>();
        Random random = new Random();
        // 步骤 1: 生成牌组并洗牌
        for (int i = 1; i < 79; i++) {
            TaluoBean taluoBean = new TaluoBean();
            taluoBean.setIs_up(random.nextInt(2));
            taluoBean.setTaluo_id(i);
            deck.add(taluoBean);
        }
        Logger.debug("原始排阵" + deck.toString());
        Collections.shuffle(deck);
        Logger.debug("洗牌" + deck.toString());

        // 步骤 2: 切牌 - 随机选择一个切牌点
        int cutPosition = random.nextInt(deck.size());
        List<TaluoBean> part1 = new ArrayList<>();
        for (int i = 0; i < cutPosition; i++) {
            part1.add(deck.get(i));
        }
        List<TaluoBean> part2 = new ArrayList<>();
        for (int i = cutPosition; i < deck.size(); i++) {
            part2.add(deck.get(i));
        }

        // 组合：part2放在前面，part1放在后面
        deck.clear();
        deck.addAll(part2);
        deck.addAll(part1);
        Logger.debug("切牌" + deck.toString());

        // 步骤 3: 随机抽取5张牌
        List<TaluoBean> drawnCards = new ArrayList<>();
        for (int i = 0; i < DRAW_COUNT; i++) {
            Logger.debug("抽牌第" + i + "次" + deck.toString());
            int index = random.nextInt(deck.size());
            TaluoBean taluoBean = deck.get(index);
            // Removing the drawn card shrinks the deck, so the next bound drops by one and no card
            // is drawn twice.
            deck.remove(taluoBean);
            drawnCards.add(taluoBean);
        }

        Logger.debug("抽牌" + drawnCards.toString());
        return drawnCards;
    }


}
