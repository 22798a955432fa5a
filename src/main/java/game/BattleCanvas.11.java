package game;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameScreen;
import unnamed.ResourceLoader;

// 游戏主画布类
public final class BattleCanvas extends Canvas implements Runnable {

    // 主程序
    private GameMIDlet midlet;

    // 画布游戏状态
    private GameScreen gameState;

    // 基础坐标和参数
    private int baseX;
    private int screenWidth;      // 屏幕宽度
    private int screenHeight;     // 屏幕高度
    private int centerX;          // 中心X坐标
    private int centerY;          // 中心Y坐标

    // 图形绘制对象
    private Graphics graphics;

    // 暂停标志
    private boolean paused = false;

    // 图片帧索引
    private byte frameIndex = 71;      // 帧索引
    private byte barImgIndex = 73;     // 进度条底图索引
    private byte arrowImgIndex = 74;   // 箭头图片索引
    private byte iconImgIndex = 76;    // 图标图片索引

    private int hintLine = 4;

    private int currentTime = 0;

    // 推广界面图片
    private Image[] buttonImages = null;
    // 推广游戏图片
    private Image[] diceImages = null;

    private Image[] flagImg = null;

    // 背景图片对象
    private Image bgImg = null;

    /**
     * 绘制购买对话框背景和文本
     * @param dialogIndex 对话框索引，0-7之间
     */
    public final void drawPurchaseDialog(int dialogIndex)
    {
        // 绘制背景
        drawBackground();

        // 对话框提示文本数组
        String[] dialogTexts0 = {
            "  忠义堂究竟发生了什么巨变？只需2元开启后续全部剧情，更多华丽的武器等你来收集，更多爽快的战斗等你来体验！|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？",
            "  是男人就该有一辆拉风的摩托车不是吗？2元即可拥有不但行动提速，还能碾压敌人！|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？",
            "  天生我材必有用，千金散尽还复来。出人头地怎能受困于区区钱财！只需2元即可获得金钱20000。|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？",
            "  想要变得更强大？购买10000元气，开启更多气孔，全面提升各项属性！|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？",
            "  注定要站在自由城顶点的男人怎么在此轻易认输！只需2元即可原地复活，并获得30秒无敌、体力无限。|" +
                    "  只需支付信息费2元，需发送1条短信，2元/条（不含通信费）,是否发送？"};

        // 选择绘制颜色为白色
        graphics.setColor(0xffffff);

        // 根据对话框索引绘制不同内容
        switch (dialogIndex) {
            // Indices 0 to 4 share one layout and select their text by index, so dialogIndex must
            // stay within dialogTexts0.
            case 0:     // 提示一
            case 1:     // 提示二
            case 2:     // 提示三
            case 3:     // 提示四
            case 4:     // 提示五
                // 绘制对话框文本
                ResourceLoader.drawTextRows(graphics, dialogTexts0[dialogIndex], 10, 50, screenWidth - 20, 0xffffff);

                // 绘制下方装饰图片
                for (int i = 0; i < 6; i++) {
                    // Six tiles, 60 px apart, cover x = 0 to 300 along the bottom edge.
                    drawSprite(graphics, frameIndex, 2, 0 + i * 60, screenHeight, 36, 0);
                }

                // 绘制左右两侧装饰图片
                drawSprite(graphics, 73, 92, 27, screenHeight - 7, 40, 0);
                // The right decoration mirrors the left one, at 27 px in from the right edge.
                drawSprite(graphics, 73, 93, screenWidth - 27, screenHeight - 7, 36, 0);
                break;
            case 6:     // 发送结果
                // 设置字体颜色
                graphics.setColor(0xffffff);

                // 根据发送状态绘制不同提示内容
                if (gameState.hintState == 1) {    // 发送中
                    // While a send is still in progress, only this line is drawn; returning here
                    // skips the footer buttons.
                    graphics.drawString("发送中", centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                }
                if (gameState.hintState == 2) {    // 发送失败
                    graphics.drawString("发送失败", centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (gameState.hintState == 3) {    // 发送成功
                    // For boxingState 0 or 1, three lines are spaced 30 px apart around the
                    // centre. Otherwise two lines sit 15 px above and below it.
                    if (gameState.boxingState == 0 || gameState.boxingState == 1) {
                        graphics.drawString("发送成功", centerX, centerY - 30, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawString("重新开始游戏", centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawString("此功能不再要求付费", centerX, centerY + 30, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        graphics.drawString("发送成功", centerX, centerY - 15, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawString("游戏已保存", centerX, centerY + 15, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                } else {
                    // Any hintState other than 1, 2 or 3 draws no result text and no footer
                    // buttons.
                    break;
                }
                // Footer buttons appear only after a send has failed or succeeded.
                drawFooterButtons(false, 0, true, 6);
                break;
            case 7:     // 商店
                // 商品名称数组
                String[] goodsNames = {"两万金钱", "一万元气", "特殊道具"};
                // 提示文本
                String promptText = "请问你要购买什么?";

                // 设置字体颜色为白色
                graphics.setColor(0xffffff);
                // 绘制提示文本
                graphics.drawString(promptText, centerX, 20, Graphics.BOTTOM | Graphics.HCENTER);

                // 绘制商品列表
                for (int i = 0; i < goodsNames.length; i++) {
                    // 绘制背景方框
                    drawStatBar(95, 90 + i * 50, 4, gameState.selectionIndex == i);
                    // 检查特殊道具是否已购买
                    if (i == 2 && gameState.counters2[1] == 1) {
                        // 绘制商品名称及已购买标识
                        graphics.drawString(goodsNames[i] + "(已购买)", centerX, 88 + i * 50, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        // 绘制商品名称
                        graphics.drawString(goodsNames[i], centerX, 88 + i * 50, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                // 绘制下方按钮
                drawFooterButtons(true, 0, true, 6);
                // The shop lists three items 50 px apart. The special item is marked as bought
                // when counters2[1] equals 1.
                break;
        }
    }

    /**
     * 绘制推广界面
     * @param loadingIndex 推广游戏索引，0-2之间
     */
    public final void drawLoadingScreen(int loadingIndex)
    {
        // 清空屏幕
        clearScreen(0x000000);
        // 如果图片尚未加载
        if (buttonImages == null || diceImages == null) {
            // Both arrays are replaced even when only one is null, so all twelve images are
            // reloaded.
            buttonImages = new Image[9];
            diceImages = new Image[3];
            // 尝试加载图片
            try {
                // Loading stops at the first image that fails, and any later entries stay null.
                // The arrays are now non-null, so later calls do not try again.
                buttonImages[0] = Image.createImage( "/push/loading.png");
                buttonImages[1] = Image.createImage( "/push/11.png");
                buttonImages[2] = Image.createImage( "/push/21.png");
                buttonImages[3] = Image.createImage( "/push/31.png");
                buttonImages[4] = Image.createImage( "/push/12.png");
                buttonImages[5] = Image.createImage( "/push/22.png");
                buttonImages[6] = Image.createImage( "/push/32.png");
                buttonImages[7] = Image.createImage( "/push/left.png");     // 左指示箭头
                buttonImages[8] = Image.createImage(  "/push/right.png");   // 右指示箭头
                diceImages[0] = Image.createImage( "/push/game1.png");   // 游戏1
                diceImages[1] = Image.createImage( "/push/game2.png");   // 游戏2
                diceImages[2] = Image.createImage( "/push/game3.png");   // 游戏3

            } catch (Exception e) {
                System.out.println("pic is error");
            }
        }

        // 根据索引绘制选中的标签和游戏图片
        switch (loadingIndex) {
            // The tab at position loadingIndex uses its second-set image (indices 4 to 6), and the
            // other tabs use the first set (1 to 3). For example, index 1 draws [1], [5], [3].
            case 0:
                graphics.drawImage(buttonImages[4], centerX - 44, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(buttonImages[2], centerX, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(buttonImages[3], centerX + 44, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(diceImages[0], centerX, 28, Graphics.TOP | Graphics.HCENTER);
                break;

            case 1:
                graphics.drawImage(buttonImages[1], centerX - 44, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(buttonImages[5], centerX, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(buttonImages[3], centerX + 44, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(diceImages[1], centerX, 28, Graphics.TOP | Graphics.HCENTER);
                break;

            case 2:
                graphics.drawImage(buttonImages[1], centerX - 44, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(buttonImages[2], centerX, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(buttonImages[6], centerX + 44, screenHeight - 15, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(diceImages[2], centerX, 28, Graphics.TOP | Graphics.HCENTER);
                break;
        }

        // 左右箭头来回晃动
        if (gameState.score / 5 % 2 == 0) {
            // 绘制左侧箭头
            graphics.drawImage(buttonImages[7], 5, screenHeight - 38 - 15, Graphics.BOTTOM | Graphics.LEFT);
            // 绘制右侧箭头
            graphics.drawImage(buttonImages[8], screenWidth - 5, screenHeight - 38 - 15, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            // 绘制左侧箭头
            graphics.drawImage(buttonImages[7], 10, screenHeight - 38 - 15, Graphics.BOTTOM | Graphics.LEFT);
            // 绘制右侧箭头
            graphics.drawImage(buttonImages[8], screenWidth - 10, screenHeight - 38 - 15, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // 绘制底部加载条图片
        graphics.drawImage(buttonImages[0], centerX, screenHeight - 8, Graphics.BOTTOM | Graphics.HCENTER);

        // 设置颜色为红色
        graphics.setColor(255, 0, 0);
        // 绘制进度条
        graphics.fillRect(106, screenHeight - 15, gameState.score << 1, 6);

        // 绘制标签
        graphics.drawString( messageTable[3][0], gameState.coins, 8, 20);

        // 设置字体颜色为白色
        graphics.setColor(0xffffff);
        // 遍历消息表
        for (int i = 0; i < messageTable[loadingIndex].length; i++) {
            // 绘制提示文本
            graphics.drawString( messageTable[loadingIndex][i], centerX, 109 + i * 17, Graphics.TOP | Graphics.HCENTER);
        }
        // 绘制文本
        graphics.drawString( "免费下载", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        // The left soft key label is for downloading and the right one is for returning. Both are
        // anchored 2 px in from the bottom corners.
        graphics.drawString( "返回", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);

    }

    /**
     * 打开游戏链接
     * @param boxingState 游戏链接索引
     */
    public final void openGameUrl(int boxingState)
    {
        // Any exception from platformRequest is ignored, so a failed request looks the same to the
        // caller as a successful one.
        try {
            // 尝试打开游戏链接
            midlet.platformRequest( midlet.gameurl[boxingState]);
        } catch (Exception e) {
            // 捕获异常，不进行处理
        }
        // 如果游戏状态为39，则设置暂停标志
        if (gameState.coinCount == 39) {
            // The pause flag is set in state 39 whether or not the request succeeded.
            paused = true;
        }
    }

    /**
     * 打开QQ链接
     */
    public final void openQqUrl()
    {
        try {
            // 尝试打开QQ链接
            midlet.platformRequest( midlet.qqurl);
        } catch (Exception e) {
            // 捕获异常，不进行处理
        }
    }

    /**
     * 绘制下载界面
     * @param downloadState 推广游戏索引
     */
    public final void drawDownloadScreen(int downloadState)
    {
        // 清空屏幕
        clearScreen(0x000000);
        // 设置字体颜色为白色
        graphics.setColor(0xffffff);
        // 如果游戏图片为空
        if (diceImages == null) {
            // Only diceImages is loaded here. The promotion tab images are left to the loading
            // screen.
            try {
                // 初始化游戏图片数组
                diceImages = new Image[3];
                // 加载游戏1图片
                diceImages[0] = Image.createImage( "/push/game1.png");
                // 加载游戏2图片
                diceImages[1] = Image.createImage( "/push/game2.png");
                // 加载游戏3图片
                diceImages[2] = Image.createImage( "/push/game3.png");
            } catch (IOException e) {
                // 打印异常信息
                e.printStackTrace();
            }
        }
        // 绘制游戏图片
        graphics.drawImage(diceImages[downloadState], centerX, 19, Graphics.TOP | Graphics.HCENTER);

        // 遍历绘制标签数组中的标签
        for (int i = 0; i < messageTable[downloadState].length; i++) {
            // Rows start at y = 121 (146 - 25) and step down 20 px each, for example 121, 141,
            // 161.
            graphics.drawString( messageTable[downloadState][i], centerX, 146 + i * 20 - 25, Graphics.TOP | Graphics.HCENTER);
        }
        // 绘制文本
        graphics.drawString( "下载", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        // These use the same soft key positions as the promotion screen, with the labels download
        // and exit.
        graphics.drawString( "退出", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * 释放图片内存
     */
    public final void releaseImages()
    {
        // 如果标志图片不为空
        if (flagImg[0] != null) {
            // flagImg[0] is read before the null assignment, so flagImg must already be allocated
            // when this is called.
            flagImg = null;     // 清空标志图片
        }
        // 如果背景图片不为空
        if (bgImg != null) {
            bgImg = null;       // 清空背景图片
        }
    }

    /**
     * 隐藏通知方法
     */
    protected final void hideNotify() {
        // 如果游戏状态不为0、1、37、6、39且不在发送中
        if (gameState.coinCount != 0 && gameState.coinCount != 1 && gameState.coinCount != 37 && gameState.coinCount != 6 && gameState.hintState != 1 && gameState.coinCount != 39) {
            // 停止音效
            gameState.stopMusic();
            // paused2 is cleared before entering state 37, so the pause state starts from a known
            // value. States 0, 1, 6, 37 and 39, and an SMS still being sent, are excluded from
            // this.
            gameState.paused2 = false;
            // 进入暂停状态
            gameState.enterState( 37,  1);
        }
    }
    /**
     * 绘制返回提示
     */
    public final void drawReturnHint()
    {
        // 设置背景色为黑色
        graphics.setColor(0x000000);
        // 填充屏幕区域
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // 设置字体颜色为白色
        graphics.setColor(0xffffff);
        // 绘制文本
        graphics.drawString( "按5键返回", centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
