package stubs.bs;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * Stands in for the base station's MQTT broker (tcp://BS:1883, common/MQTTClientManager.java:
 * Paho client, anonymous, "tcsystem/..." topics). Served by the Moquette broker, in memory.
 * publish() is how the stand-in's handlers push a change to the app.
 */
final class Mqtt {
	private final BaseStation m_bs;
	private Server m_server;
	private java.nio.file.Path m_data;

	Mqtt(BaseStation bs) {
		m_bs = bs;
	}

	void start() throws Exception {
		Properties p = new Properties();
		p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, m_bs.m_bindAddress);
		p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, Integer.toString(m_bs.m_mqttPort));
		p.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
		p.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
		p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
		m_data = java.nio.file.Files.createTempDirectory("bs-mqtt");
		p.setProperty(BrokerConstants.DATA_PATH_PROPERTY_NAME, m_data.toString());
		p.setProperty(BrokerConstants.NETTY_EPOLL_PROPERTY_NAME, "false");
		m_server = new Server();
		m_server.startServer(new MemoryConfig(p));
	}

	void stop() {
		if (m_server != null)
			m_server.stopServer();
		if (m_data != null) {
			try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(m_data)) {
				walk.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(java.io.File::delete);
			} catch (Exception e) {
				// temp folder
			}
		}
	}

	void publish(String topic, String payload, boolean retained) {
		MqttPublishMessage msg = MqttMessageBuilders.publish().topicName(topic).retained(retained)
				// Moquette keeps a retained message only above QoS 0
				.qos(retained ? MqttQoS.AT_LEAST_ONCE : MqttQoS.AT_MOST_ONCE)
				.payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build();
		m_server.internalPublish(msg, "basestation");
		m_bs.log("mqtt publish " + topic + " " + payload);
	}
}
