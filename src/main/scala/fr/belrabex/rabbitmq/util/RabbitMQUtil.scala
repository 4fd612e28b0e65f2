package fr.belrabex.rabbitmq.util

import fr.belrabex.rabbitmq.api.Producer
import javax.inject.{Inject, Singleton}

/**
 * The injectable form of Producer.
 */
@Singleton
class RabbitMQUtil @Inject()() extends Producer
