package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Counter;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Navigator;
import unnamed.Pacman;
import unnamed.PathActor;
import unnamed.ResourceLoader;

/**
 * 游戏画布
 * 负责游戏内各子界面的绘制: 任务详情、头顶提示文字、故事说明、任务列表 等
 */
public final class BattleCanvas extends Canvas implements Runnable
{
    private GameMIDlet scurmid;
    private GameScreen currentState;
    private int OffWidht;
    private int SurfaceScreenWidth;
    private int SurfaceHigh;
    private int centerX;
    private int centerY;
    private Graphics surfaceGraphics;
    /** 文字颜色组合 */
    private int[] ptsp = {0, 16777215};
    private int[] ptspn = {16777215, 0};
    private int[] animFrames;
    private Image[][] spriteSheets;
    private byte Titleanim_skip = 0;
    private byte coinIcon = 24;
    private byte title_moving = 71;
    private byte Wpupdate = 73;
    private byte Apupdate = 74;
    private byte Maupdate = 76;

    private ResourceLoader rl;

    private int MAXI = 3;
    private Image imgs[] = null;
    private Image imgs2[] = null;
    private Image imgs3[] = null;

    private Image imgs4 = null;


//任务详情界面的绘制
    public final void drawSubScreen8(Counter coun)
    {
        drawBackground();
        if (coun == null)
        {
            drawOutlinedText(ptsp, "未接受支线任务", centerX, centerY, Graphics.HCENTER| Graphics.BOTTOM);
            drawFooterButtons(false,4, true,6);
            return;
        }

        drawPanel(0,0,SurfaceScreenWidth,145,0);//背景
        drawPanel(0,144,SurfaceScreenWidth,65,1);
        //任务名称
        drawOutlinedText(ptspn, "任务名称:", 5,30,Graphics.LEFT|Graphics.BOTTOM);
        surfaceGraphics.setColor(0xffffff);
        surfaceGraphics.drawString(GameData.dataStrings1[coun.typeIndex], centerX+40, 30, Graphics.HCENTER| Graphics.BOTTOM);
        //任务说明
        drawOutlinedText(ptspn, "任务说明:", 5, 50,Graphics.LEFT|Graphics.BOTTOM);
        surfaceGraphics.setColor(0xffffff);
        String[] strarray = rl.splitText(GameData.dataStrings2[coun.typeIndex], SurfaceScreenWidth-30);
        rl.drawTextLines(surfaceGraphics, strarray, 15, 50, 0, 6, 0xffffff);
        //任务奖励
        drawOutlinedText(ptspn, "任务奖励:", 5, 173,Graphics.LEFT|Graphics.BOTTOM);
        // Each task owns a row of 21 shorts in dataShort6; columns 11, 12, 14 and 15 are the
        // rewards, and -1 marks one as absent. Column 13 is not a reward but the area for the
        // reputation text, so it is left out of the count.
        int title = coun.typeIndex;//计算出奖励的数量
        int max =0;
        for (int i=11;i<16;i++)
        {
            if (i!=13)
            {
                if (GameData.dataShort6[title*21+i] >-1)
                {
                    max =max +1;
                }
            }
        }
        surfaceGraphics.setColor(0xffffff);
        // Money-type bonus: base plus stats[28] percent, truncated by integer division, e.g. base
        // 50 with stats[28] = 20 gives 50 + 1000/100 = 60.
        int gold1 = (GameData.dataShort6[title*21+12]+(GameData.dataShort6[title*21+12]*currentState.stats[28])/100);
        // Reputation uses the same rule with stats[8], e.g. base 30 with stats[8] = 15 gives 30 +
        // 450/100 = 34.
        int rep1 = (GameData.dataShort6[title*21+14]+(GameData.dataShort6[title*21+14]*currentState.stats[8])/100);
        int iii =0;
        short gold = GameData.dataShort6[title*21+11];
        short ssitem = GameData.dataShort6[title*21+15];
        // The reward count picks the layout. With 0 or 1 rewards nothing is drawn. With 2 or 3,
        // only values above zero get a row. With 4, every reward is drawn without checking its
        // value.
        if (max ==2)
        {
            iii =175;
            if (gold >0)
            {
                surfaceGraphics.drawString("金钱+"+gold, centerX, iii, Graphics.HCENTER| Graphics.BOTTOM);
                iii += 20;
            }
            if (gold1 >0)
            {
                surfaceGraphics.drawString("元气+"+gold1, centerX, iii, Graphics.HCENTER| Graphics.BOTTOM);
                iii += 20;
            }
            if (rep1>0)
            {
                // Column 13 is stored offset by 29 in areaNames, so it must be at least 29
                // whenever reputation is shown.
                surfaceGraphics.drawString(GameData.areaNames[GameData.dataShort6[title*21+13]-29]+"声望+"+rep1, centerX, iii, Graphics.HCENTER| Graphics.BOTTOM);
                iii += 20;
            }
            if (ssitem >0)
            {
                drawItemName(ssitem, centerX-45, iii,Graphics.HCENTER| Graphics.BOTTOM);
                drawSprite(surfaceGraphics,coinIcon,ssitem,centerX+45, iii,Graphics.HCENTER| Graphics.BOTTOM,0);
            }
        }
        else if (max ==3)
        {
            iii =170;
            if (gold >0)
            {
                surfaceGraphics.drawString("金钱+"+gold, centerX, iii, Graphics.HCENTER| Graphics.BOTTOM);
                iii += 20;
            }
            if (gold1 >0)
            {
                surfaceGraphics.drawString("元气+"+gold1, centerX, iii, Graphics.HCENTER| Graphics.BOTTOM);
                iii += 20;
            }
            if (rep1>0)
            {
                surfaceGraphics.drawString(GameData.areaNames[GameData.dataShort6[title*21+13]-29]+"声望+"+rep1, centerX, iii, Graphics.HCENTER| Graphics.BOTTOM);
                iii += 20;
            }
            if (ssitem >0)
            {
                drawItemName(ssitem, centerX-45, iii,Graphics.HCENTER| Graphics.BOTTOM);
                drawSprite(surfaceGraphics,coinIcon,ssitem,centerX+45, iii-3,Graphics.HCENTER| Graphics.BOTTOM,0);
            }
        }
        else if (max ==4)
        {
            surfaceGraphics.drawString("金钱+"+GameData.dataShort6[title*21+11], centerX,170, Graphics.HCENTER| Graphics.BOTTOM);
            surfaceGraphics.drawString("元气+"+gold1, centerX+100,170, Graphics.HCENTER| Graphics.BOTTOM);
            surfaceGraphics.drawString(GameData.areaNames[GameData.dataShort6[title*21+13]-29]+"声望+"+rep1, centerX,190, Graphics.HCENTER| Graphics.BOTTOM);
            drawItemName(GameData.dataShort6[title*21+15], centerX-45, 210,Graphics.HCENTER| Graphics.BOTTOM);
            drawSprite(surfaceGraphics,coinIcon,GameData.dataShort6[title*21+15],centerX+45, 200,Graphics.HCENTER| Graphics.BOTTOM,0);
        }
        drawFooterButtons(true,4, true,6);
    }



/**
 * 在小人身上绘制商品名字
 * 如果商品没有数量则只绘制商品名字,
 * 如果商品有数量则绘制商品名字+数量
 */
    public final void drawItemIcons(Navigator ar, byte list[] ,byte numbers[] , short Richs[] )
{
    // Each label rises 8 pixels per step in numbers[i]. It also drifts 3 pixels per step against
    // the player's facing, e.g. step 2 sits 16 up and 6 to the side. list, numbers and Richs must
    // be at least as long as list.
    int width1 =  currentState.player.x;//获取玩家位置
    int high1 =  currentState.player.y;
    for (int i=0;i<list.length ;i++ )
    {
        // A negative entry in list is an empty slot and is skipped.
        if (list[i]>=0)
        {
            // A zero amount shows the name alone; any other amount is appended to it.
            if (Richs[i] == 0)
            {
                drawOutlinedText(ptsp, GameData.rewardMessages[list[i]], ar.getX()+width1-PathActor.DIRECTION_SIGN[currentState.player.facing]*numbers[i]*3, ar.getY()+high1-8*numbers[i], Graphics.HCENTER| Graphics.BOTTOM);
            }
            else
            {
                drawOutlinedText(ptsp, GameData.rewardMessages[list[i]]+Richs[i], ar.getX()+width1-PathActor.DIRECTION_SIGN[currentState.player.facing]*numbers[i]*3, ar.getY()+high1-8*numbers[i], Graphics.HCENTER| Graphics.BOTTOM);
            }
        }
    }
}



	public final void drawSubScreen13(PathActor item,int num)
	{
        drawBackground();//背景
        //讲述故事内容
        String st[] = new String[]
        {
                "每次获取新的武器时,武器架里的武器图标就会自动开放,以后就可以在武器架上自由更换此武器.",
                "老头突然来到龙飞的身边,一把抓住了龙飞的右手,迅速的在手臂上点了几下,然后在他的周围也迅速点了几次!",
                "",
                "今天我救了一个很神秘的老头，不对，是师父。师父说只要我好好练武，一定能比现在更强。是不是有一天我会成为自由城最强的人呢？|      ——龙飞|      7月6日记",
                "师父说自由城有六件神兵，还说能够拿到神兵的人就有掌控自由城的力量，不过话说回来这神兵是什么样呢？真有这么厉害嘛?|       ——龙飞|    7月31日记",
                "我输了，输得好惨，师父的神兵真龙斗气也被拿走了，霍天豪，这就是仇人的名字。总有一天我要打败这个人！|      ——龙飞|      8月22日记",
                "|总有一天我要找霍天豪报仇了，不过在此之前我还需要积蓄实力，如果阿虎、比利和花子都能帮我的话我就有机会再向霍天豪挑战，这一次我不会输的。|       ——龙飞|     10月17日记",
                "天地冰封、天业云剑、战神之刃、真龙斗气、龙啸九天、天破地碎，传说中的6把神器，集齐6把便能号令整个自由城，我龙飞无论付出任何代价也不能让他们落入坏人的手里。|         ——龙飞|     10月27日记",
                "在弱肉强食的自由城有六件神兵，获得六件神兵中的任何一件都足以称霸一方，集齐六把更是足以号令整个自由城。多少阴谋与背叛都是围绕着这六把神兵而展开。",
                "我今天打赢了格斗大赛，还赢了一辆摩托车。都说这自由城高手很多，谁会是我的下一个对手呢？|       ——龙飞|     7月30日记",
                        "我们的故事要从三个月前说起……"
        };
        // The text is drawn fully revealed only once repair has been set to 1 on an earlier frame.
        boolean classed= false;
        if (currentState.repair == 1)
        {
            classed = true;
        }
        // Only an index above the entry count is caught here, and it shows a placeholder.
        if (num > st.length)
        {
            surfaceGraphics.setColor(0xff0000);
            surfaceGraphics.drawString("淡定", centerX, 80, Graphics.HCENTER| Graphics.BOTTOM);
            return ;
        }
        if (num ==0)
        {
            drawUnit(item, centerX,100,surfaceGraphics);//人物
            rl.drawWrappedText(surfaceGraphics, st[num],0, 120, SurfaceScreenWidth, 0xffffff , classed,animFrames[16]);
        }
        else	if (num ==2)
        {
            surfaceGraphics.setColor(0xffffff);
            drawSprite(surfaceGraphics,Apupdate,11, 30, 77,Graphics.HCENTER| Graphics.BOTTOM,0);
            surfaceGraphics.drawString("气孔代表攻击力提升", 60, 70, Graphics.LEFT| Graphics.BOTTOM);

            drawSprite(surfaceGraphics,Apupdate,10, 30, 117,Graphics.HCENTER| Graphics.BOTTOM,0);
            surfaceGraphics.drawString("气孔代表防御力提升", 60, 110, Graphics.LEFT| Graphics.BOTTOM);

            drawSprite(surfaceGraphics,Apupdate,8, 30, 157,Graphics.HCENTER| Graphics.BOTTOM,0);
            surfaceGraphics.drawString("气孔代表生命上限提升", 60, 150, Graphics.LEFT| Graphics.BOTTOM);

            drawSprite(surfaceGraphics,Apupdate,0, 30, 197,Graphics.HCENTER| Graphics.BOTTOM,0);
            surfaceGraphics.drawString("气孔代表体力上限提升", 60, 190, Graphics.LEFT| Graphics.BOTTOM);

            drawSprite(surfaceGraphics,Apupdate,1, 30, 237,Graphics.HCENTER| Graphics.BOTTOM,0);
            surfaceGraphics.drawString("气孔代表武器技能", 60, 230, Graphics.LEFT| Graphics.BOTTOM);

        }
        else
        {
            rl.drawWrappedText(surfaceGraphics,st[num],0, 20, SurfaceScreenWidth, 0xffffff , classed,animFrames[16]);
        }
        // animFrames[16] counts how far the text has been revealed. Reaching the entry's length
        // marks it complete. Entry 2 is empty, so the icon legend completes on its first frame.
        if (animFrames[16] >= st[num].length())
        {
            currentState.repair = 1;
        }
        surfaceGraphics.setColor(0xffffff);
        surfaceGraphics.drawString("按0键继续", SurfaceScreenWidth, SurfaceHigh, Graphics.RIGHT| Graphics.BOTTOM);

	}



	/**
	 * 绘制任务选择界面
	 *
	 * @param qu 任务队列
	 * @param cursor 当前光标位置
	 * @param offset 滚动偏移量
	 */
	public final void drawSubScreen16(Pacman qu, int cursor, int offset)
	{
		drawBackground();

		// 绘制滚动箭头指示列表可滚动
		drawSprite(surfaceGraphics, title_moving, 4, 230, 25, Graphics.HCENTER | Graphics.TOP, 3);
		drawSprite(surfaceGraphics, title_moving, 5, 230, 28, Graphics.HCENTER | Graphics.TOP, 0);
		drawSprite(surfaceGraphics, title_moving, 5, 230, 57, Graphics.HCENTER | Graphics.TOP, 0);
		drawSprite(surfaceGraphics, title_moving, 4, 230, 89, Graphics.HCENTER | Graphics.BOTTOM, 0);

		drawPanel(0, 94, SurfaceScreenWidth, 114, 1);
		// The clip keeps the two visible rows inside the list box while the list is scrolled.
		surfaceGraphics.setClip(14, 15, 206, 72);
		for (int c = 0; c < 2; c++)
		{
			drawStatBar(40, 50 + c * 35, 5, (cursor + offset) == c);
			surfaceGraphics.setColor(0xe7b885);//取名字的字符色
			// Row c shows queue entry c - offset. The bound check and the negative check skip rows
			// with no task behind them.
			if ((c - offset < qu.queueLength) && (qu.inputQueue[c - offset] >= 0))
			{
				byte itemId = qu.inputQueue[c - offset];
				int state = currentState.getItemState(itemId);
				// Item states 0, 1 and 2 choose an icon; any other state draws the name with no
				// icon.
				if (state == 0)
				{
					drawSprite(surfaceGraphics, title_moving, 12, 50, 45 + c * 35, Graphics.HCENTER | Graphics.BOTTOM, 0);
				}
				else if (state == 1)
				{
					drawSprite(surfaceGraphics, title_moving, 10, 50, 45 + c * 35, Graphics.HCENTER | Graphics.BOTTOM, 0);
				}
				else if (state == 2)
				{
					drawSprite(surfaceGraphics, title_moving, 11, 50, 45 + c * 35, Graphics.HCENTER | Graphics.BOTTOM, 0);
				}
				surfaceGraphics.drawString(GameData.dataStrings1[itemId], 60, 47 + c * 35, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		// The clip is reset so the scroll bar, panel text and footer are not cut off.
		surfaceGraphics.setClip(0, 0, SurfaceScreenWidth, SurfaceHigh);
		// 滚动条
		if (qu.queueLength > 1)
		{
			// The thumb travels 58 pixels, scaled by 100 to keep the fraction in integers. For
			// example, with 5 tasks at2 is 1450 and cursor 2 puts the thumb at 29 + 2900/100 = 58.
			// A single task would divide by zero, hence the guard.
			int at2 = 5800 / (qu.queueLength - 1);
			drawSprite(surfaceGraphics, title_moving, 18, 230, 29 + at2 * cursor / 100, Graphics.HCENTER | Graphics.BOTTOM, 0);
			drawSprite(surfaceGraphics, title_moving, 19, 230, 29 + at2 * cursor / 100, Graphics.HCENTER | Graphics.TOP, 0);

		}


		surfaceGraphics.setColor(0xffffff);
		surfaceGraphics.drawString("任务奖励:", 5, 125, Graphics.LEFT | Graphics.BOTTOM);
		// The reward panel follows the cursor's queue entry, which must be a valid task index.
		byte qpp = qu.inputQueue[cursor];
		int spine = 11;
		int max = 0;
		for (int i1 = spine; i1 < 16; i1++)
		{
			if (i1 != 13)
			{
				if (GameData.dataShort6[qpp * 21 + i1] > -1)
				{
					max = max + 1;
				}

			}
		}
		int gold1 = (GameData.dataShort6[qpp * 21 + 12] + (GameData.dataShort6[qpp * 21 + 12] * currentState.stats[28]) / 100);
		int rep1 = (GameData.dataShort6[qpp * 21 + 14] + (GameData.dataShort6[qpp * 21 + 14] * currentState.stats[8]) / 100);
		int iii = 0;
		short gold = GameData.dataShort6[qpp * 21 + 11];
		short ssitem = GameData.dataShort6[qpp * 21 + 15];
		if (max == 2)
		{
			// Rows here are 25 to 30 pixels apart, wider than the detail screen, to fill the panel
			// that starts at 94.
			iii = 155;
			if (gold > 0)
			{
				surfaceGraphics.drawString("金钱+" + gold, centerX, iii, Graphics.HCENTER | Graphics.BOTTOM);
				iii += 30;
			}
			if (gold1 > 0)
			{
				surfaceGraphics.drawString("元气+" + gold1, centerX, iii, Graphics.HCENTER | Graphics.BOTTOM);
				iii += 30;
			}
			if (rep1 > 0)
			{
				surfaceGraphics.drawString(GameData.areaNames[GameData.dataShort6[qpp * 21 + 13] - 29] + "声望+" + rep1, centerX, iii, Graphics.HCENTER | Graphics.BOTTOM);
				iii += 30;
			}
			if (ssitem > 0)
			{
				drawItemName(ssitem, centerX - 45, iii, Graphics.HCENTER | Graphics.BOTTOM);
				drawSprite(surfaceGraphics, coinIcon, ssitem, centerX + 45, iii, Graphics.HCENTER | Graphics.BOTTOM, 0);
			}

		}
		else if (max == 3)
		{
			iii = 147;
			if (gold > 0)
			{
				surfaceGraphics.drawString("金钱+" + gold, centerX, iii, Graphics.HCENTER | Graphics.BOTTOM);
				iii += 25;
			}
			if (gold1 > 0)
			{
				surfaceGraphics.drawString("元气+" + gold1, centerX, iii, Graphics.HCENTER | Graphics.BOTTOM);
				iii += 25;
			}
			if (rep1 > 0)
			{
				surfaceGraphics.drawString(GameData.areaNames[GameData.dataShort6[qpp * 21 + 13] - 29] + "声望+" + rep1, centerX, iii, Graphics.HCENTER | Graphics.BOTTOM);
				iii += 25;
			}
			if (ssitem > 0)
			{
				drawItemName(ssitem, centerX - 45, iii, Graphics.HCENTER | Graphics.BOTTOM);
				drawSprite(surfaceGraphics, coinIcon, ssitem, centerX + 45, iii, Graphics.HCENTER | Graphics.BOTTOM, 0);
			}
		}
		else if (max == 4)
		{
			surfaceGraphics.drawString("金钱+" + GameData.dataShort6[qpp * 21 + 11], centerX - 50, 147, Graphics.HCENTER | Graphics.BOTTOM);
			surfaceGraphics.drawString("元气+" + gold1, centerX + 50, 147, Graphics.HCENTER | Graphics.BOTTOM);
			surfaceGraphics.drawString(GameData.areaNames[GameData.dataShort6[qpp * 21 + 13] - 29] + "声望+" + rep1, centerX, 172, Graphics.HCENTER | Graphics.BOTTOM);
			drawItemName(GameData.dataShort6[qpp * 21 + 15], centerX - 45, 197, Graphics.HCENTER | Graphics.BOTTOM);
			drawSprite(surfaceGraphics, coinIcon, GameData.dataShort6[qpp * 21 + 15], centerX + 45, 197, Graphics.HCENTER | Graphics.BOTTOM, 0);
		}
		drawFooterButtons(true,7, true,6);
	}

}
