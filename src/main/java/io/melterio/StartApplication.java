package io.melterio;

import javax.jms.Destination;

import org.apache.activemq.command.ActiveMQQueue;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Spring Boot entry point; beans are scanned from io.melterio and its subpackages.
 */
@SpringBootApplication
public class StartApplication {

	public static void main(String[] args) {
		SpringApplication.run(StartApplication.class, args);
	}

	/**
	 * The queue that SpeechRecognitionJmsConsumer is wired with.
	 */
	@Bean
	public Destination destination() {
		return new ActiveMQQueue("order-response-queue");
	}
	
}
