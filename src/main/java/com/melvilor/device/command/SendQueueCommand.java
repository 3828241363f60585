/*
 * Holds a queue of CommandItems and sends them one at a time through the subclass's transmit.
 * startSending only marks the queue as sending; the first send and later resends happen in
 * checkRetry, which counts down the current item's timeout on each call. When expectedTag equals
 * the head's command, finishCurrentAndSendNext removes the head, notifies the listener and sends
 * the next item, or resets and reports finish once the queue is empty. The queue list is guarded
 * by a lock that is static and so shared by every instance, and sends are spaced at least 300 ms
 * apart.
 */
package com.melvilor.device.command;

import java.util.ArrayList;
import java.util.List;

public abstract class SendQueueCommand {
    public enum SendState {
        STATE_SEND_ITEM_START,  //开始发送某条命令
        STATE_SEND_ITEM_END,    //一条命令发送结束
        STATE_SEND_ITEM_TIMEOUT,//某条命令发送超时
        STATE_SEND_FINISH,      //命令队列发送结束
        STATE_SEND_STOP         //手动停止了发送
    }

    public interface StateListener {
        /**
         * commandName is the item's description, or an empty string when the whole queue finishes.
         */
        void onStateChanged(SendState state, String commandName);
    }

    //当前发送的命令队列
    protected List<CommandItem> commands = new ArrayList<>();

    //发送中命令队列锁，用于重置命令时跟检查响应等缓冲区操作线程冲突
    protected static final Object lock = new Object();

    //命令发送状态
    protected boolean sending = false;

    //当前正在发送的命令项
    protected CommandItem currentCommand = new CommandItem();

    //命令发送状态监听接口
    protected StateListener listener = null;

    //上一次发送的时刻
    long lastSendTime = 0;

    //期望收到的响应头
    protected String expectedTag = "";

    //默认发送命令函数
    protected abstract void transmit(CommandItem item);

    //发送命令
    protected boolean sendCommand(CommandItem cmd) {
        //清空期望收到的响应头
        expectedTag = "";

        // expectedTag is cleared even when cmd is null and nothing is sent.
        if (cmd == null)
            return false;

        // Set before the send so both the runnable and later retries in checkRetry act on this
        // item.
        currentCommand = cmd;

        //发送开始事件
        if (listener != null)
            listener.onStateChanged(SendState.STATE_SEND_ITEM_START, cmd.description);

        Thread t = new Thread(
                new Runnable() {
                    public void run() {
                        //控制连续发送命令的最短时间间隔
                        long now = System.currentTimeMillis();

                        if (now - lastSendTime < 300) {
                            try {
                                // Waits out the rest of the 300 ms gap: last send at 1000 ms and
                                // now at 1150 ms gives a 150 ms sleep.
                                long delay = lastSendTime + 300 - System.currentTimeMillis();
                                Thread.sleep(delay);
                            } catch (Exception e) {
                            }
                        }
                        // Stamped after any sleep; checkRetry also reads this time to keep resends
                        // more than 1000 ms apart.
                        lastSendTime = System.currentTimeMillis();

                        transmit(currentCommand);
                    }
                }
        );
        // run() executes the runnable on the calling thread, so sendCommand returns only after the
        // sleep and transmit complete.
        t.run();

        return true;
    }

    //命令处理完成或失败后，自动发送下一条命令
    protected boolean finishCurrentAndSendNext() {
        //队首命令与期望响应头不匹配时不处理
        if (!matchAndRemoveHead())
            return false;

        //调用完成回调，通知界面等
        if (listener != null) {
            listener.onStateChanged(SendState.STATE_SEND_ITEM_END, currentCommand != null ? currentCommand.description : "");
        }

        //取下一条命令
        CommandItem next = peekNextCommand();
        // reset runs before the FINISH event, so the listener sees an empty queue with sending
        // off.
        if (next == null) {
            //队列为空，全部命令发送结束，完成回调
            reset();

            if (listener != null) {
                listener.onStateChanged(SendState.STATE_SEND_FINISH, "");
            }
            // false here and on a tag mismatch both tell the caller that nothing new was sent.
            return false;
        }

        return sendCommand(next);
    }

    //启动发送：队列为空时重置并返回false，否则进入发送状态
    public boolean startSending() {
        CommandItem first = peekNextCommand();
        if (first == null) {
            reset();
            return false;
        }

        //不主动发送，交由统一定时器动作检测发送.
        sending = true;
        // A null currentCommand is the signal checkRetry uses to send the first item.
        currentCommand = null;

        return true;
    }

    //重置发送
    public boolean reset() {
        //清空队列
        synchronized (lock) {
            commands.clear();
        }
        sending = false;
        currentCommand = null;

        return true;
    }

    public void addCommands(List<CommandItem> command) {
        //添加命令,如果在发送过程中，则添加到队列首第2个位置（首个位置为当前正在处理中的命令）
        synchronized (lock) {
            // A queue of [A, B] receiving [C] becomes [A, C, B], keeping the head in place; with
            // at most one item the new commands are appended.
            if (commands.size() > 1)
                commands.addAll(1, command);
            else
                commands.addAll(command);
        }

        //若命令队列原为空,自动开始发送
        if (this.commands.size() == command.size())
            startSending();
    }

    public StateListener getListener() {
        return listener;
    }

    //查看队列中的下一条命令
    protected CommandItem peekNextCommand() {
        synchronized (lock) {
            if (commands.size() > 0)
                return commands.get(0);

            return null;
        }
    }

    //检查某条命令是否需要重试
    public void checkRetry() {
        // Nothing happens until startSending has turned sending on.
        if (!sending)
            return;

        //还未启动过
        if (currentCommand == null) {
            CommandItem next = peekNextCommand();
            // With an empty queue next is null and sendCommand returns false without sending.
            sendCommand(next);
            return;
        }

        try {
            // A negative timeout means no reply is awaited. A "NAK" reply ends the item
            // without retrying. Either way, the head is dropped only if its tag matches
            // expectedTag.
            if (currentCommand.timeout < 0) {
                //未设置timeout的命令直接忽略回复
                finishCurrentAndSendNext();
                return;
            } else if (currentCommand.response.equalsIgnoreCase("NAK")) {
                //响应为NAK时不重试，直接发下一条
                finishCurrentAndSendNext();
                return;
            }

            // One tick is spent per call; once timeout reaches zero no further resend happens
            // here, and the item stays at the head until its tag matches.
            currentCommand.timeout--;

            //按周期重试
            if (currentCommand.retryCount > 0 && currentCommand.timeout > 0) {
                //周期超过1000时按3次计数重发
                long step = currentCommand.retryCount <= 1000 ? currentCommand.retryCount : 3;
                // With retryCount 500, a resend happens when the remaining count is a multiple of 500.
                // Period 2000 uses step 3, so counts 9, 6 and 3 resend. A resend also needs more
                // than 1000 ms since the last send.
                if (currentCommand.timeout % step == 0) {
                    if (System.currentTimeMillis() - lastSendTime > 1000)
                        sendCommand(currentCommand);
                }
            }
        } catch (Exception e) {
        }
    }

    //期望响应头与队首命令匹配时移除队首命令
    protected boolean matchAndRemoveHead() {
        synchronized (lock) {
            // The head is removed only when expectedTag equals its command text exactly, case
            // included.
            if (commands.size() > 0 && expectedTag.equals(commands.get(0).command)) {
                commands.remove(0);
                return true;
            }
            return false;
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setCommands(List<CommandItem> commands) {
        synchronized (lock) {
            // Replaces the queue contents without changing sending or currentCommand.
            this.commands.clear();
            this.commands.addAll(commands);
        }
    }

    public CommandItem getCurrentCommand() {
        return currentCommand;
    }

    public int getCommandCount() {
        // Read without the lock, so the count can be stale while another thread changes the queue.
        return commands != null ? commands.size() : 0;
    }
}
