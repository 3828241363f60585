package com.melvilor.device.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SendQueueCommandTest {

  /**
   * A queue that sends into a list and finishes the item in flight on a reply containing its
   * expected text, as the receiver and total-station queues do.
   */
  private static class RecordingQueue extends SendQueueCommand {
    final List<String> sent = new ArrayList<>();

    @Override
    protected void transmit(CommandItem item) {
      expectedTag = item.command;
      sent.add(item.command);
    }

    void reply(String line) {
      if (currentCommand != null && line.contains(currentCommand.response)) {
        finishCurrentAndSendNext();
      }
    }

    void tick() {
      // the 300 ms gap between sends and the 1 s before a re-send are taken as passed
      lastSendTime = 0;
      checkRetry();
    }
  }

  private RecordingQueue queue;
  private final List<String> events = new ArrayList<>();

  private static CommandItem item(String command, String response, int timeout, int retryCount) {
    CommandItem item = new CommandItem();
    item.command = command;
    item.response = response;
    item.timeout = timeout;
    item.retryCount = retryCount;
    item.description = command;
    return item;
  }

  @Before
  public void setUp() {
    queue = new RecordingQueue();
    queue.setListener(new SendQueueCommand.StateListener() {
      @Override
      public void onStateChanged(SendQueueCommand.SendState state, String commandName) {
        events.add(state + ":" + commandName);
      }
    });
  }

  @Test
  public void commandsGoOutInTurnAsTheirRepliesArrive() {
    queue.setCommands(Arrays.asList(item("GET,A", "@GNSS,GET,A", 9, 3), item("GET,B", "@GNSS,GET,B", 9, 3)));
    queue.startSending();
    queue.tick();
    assertEquals(Arrays.asList("GET,A"), queue.sent);

    queue.reply("@GNSS,GET,B,OK,2*00");
    assertEquals("a reply to another command leaves the head in flight", 1, queue.sent.size());
    queue.reply("@GNSS,GET,A,OK,1*00");
    queue.reply("@GNSS,GET,B,OK,2*00");

    assertEquals(Arrays.asList("GET,A", "GET,B"), queue.sent);
    assertEquals(Arrays.asList("STATE_SEND_ITEM_START:GET,A", "STATE_SEND_ITEM_END:GET,A",
        "STATE_SEND_ITEM_START:GET,B", "STATE_SEND_ITEM_END:GET,B", "STATE_SEND_FINISH:"), events);
    assertEquals(0, queue.getCommandCount());
    assertNull(queue.getCurrentCommand());
  }

  @Test
  public void unansweredCommandsAreResentThenDropped() {
    queue.setCommands(Arrays.asList(item("SET,X,1", "@GNSS,SET,X,1,OK", 6, 3), item("SET,Y", "NAK", 9, 3),
        item("SET,Z", "", -1, 3), item("GET,W", "@GNSS,GET,W", 9, 3)));
    queue.startSending();
    queue.tick();
    // timeout counts down once a tick; a re-send every retryCount ticks while time is left
    for (int i = 0; i < 6; i++) {
      queue.tick();
    }
    assertEquals(Arrays.asList("SET,X,1", "SET,X,1"), queue.sent);
    // timeout 0, then -1: the command is given up and the next one goes out
    queue.tick();
    queue.tick();
    assertEquals("SET,Y", queue.sent.get(queue.sent.size() - 1));
    // "NAK" awaits no reply: the next tick moves on
    queue.tick();
    assertEquals("SET,Z", queue.sent.get(queue.sent.size() - 1));
    // a negative timeout awaits no reply either
    queue.tick();
    assertEquals("GET,W", queue.sent.get(queue.sent.size() - 1));

    // commands added while sending go right behind the one in flight
    queue.addCommands(Arrays.asList(item("GET,V", "@GNSS,GET,V", 9, 3)));
    queue.reply("@GNSS,GET,W,OK,0*00");
    assertEquals("GET,V", queue.sent.get(queue.sent.size() - 1));
  }
}
