package com.melvilor.device.tps.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.link.DataListener;
import app.event.StationEvent;

import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TotalStation;
import survey.geometry.PolarObservation;

@RunWith(RobolectricTestRunner.class)
public class TpsConnectManagerStationTest {

  public static class Stations {
    final List<PolarObservation> observations = new CopyOnWriteArrayList<>();

    public void onEvent(StationEvent event) {
      observations.add(event.getObservation());
    }
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  /** Queues one command as the setup screens do and lets the timer send it. */
  private static void send(String command) {
    CommandItem item = new CommandItem();
    item.command = command;
    item.response = "%R1P";
    item.retryCount = 3;
    item.timeout = 9;
    List<CommandItem> list = new ArrayList<>();
    list.add(item);
    TpsCommandManager.getInstance().setCommands(list);
    TpsCommandManager.getInstance().startSending();
    // the ticks of the connect manager's timer
    TpsCommandManager.getInstance().checkRetry();
    SurveyModeManager.getInstance().poll();
  }

  @Test
  public void ns10OverTcpSetsTheAngleAndMeasuresTheTarget() throws Exception {
    // target 30 m east and 40 m north of the station, 10 m higher
    TotalStation station = new TotalStation(new double[] { 1000, 2000, 50 }, new double[] { 1030, 2040, 60 });
    station.start(0);
    Stations stations = new Stations();
    EventBus.getDefault().register(stations);
    TpsConnectManager manager = TpsConnectManager.getInstance();
    StringBuffer raw = new StringBuffer();
    try {
      manager.setConnectionType(DeviceLinkType.NETWORK_TCP);
      manager.sendCommandString("127.0.0.1:" + station.getPort());
      manager.setDeviceType(DeviceModel.TYPE_MODEL_TPS_SOUTH_NS10);
      manager.setDataListener(new DataListener() {
        @Override
        public void onData(int length, byte[] data) {
          raw.append(new String(data, 0, length, StandardCharsets.ISO_8859_1));
        }
      });
      assertTrue(manager.connect());
      waitFor(manager::isConnected);
      assertTrue(manager.isConnected());

      // orientation: the backsight direction is set to 90 degrees
      send(TpsDeviceCommand.getInstance().formatAngleCommand(90.0));
      waitFor(() -> raw.indexOf("\n") >= 0);
      assertTrue(raw.toString(), raw.toString().startsWith("%R1P,0,0:0"));

      send(TpsDeviceCommand.getInstance().getOnCommand());
      // the angle reply may post a reading without distance first
      waitFor(() -> stations.observations.stream().anyMatch(o -> o.distance > 0));
      PolarObservation observation = stations.observations.stream().filter(o -> o.distance > 0).findFirst().get();
      assertEquals(Math.sqrt(50 * 50 + 10 * 10), observation.distance, 1e-3);
      assertEquals(90.0, observation.bearing, 1e-5);
      assertEquals(Math.toDegrees(Math.atan2(50, 10)), observation.zenithAngle, 1e-5);
    } finally {
      EventBus.getDefault().unregister(stations);
      manager.disconnect();
      station.stop();
    }
  }
}
