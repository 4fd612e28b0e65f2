package cronish

/*
 * Stand-in for cronish's DSL (see cronish.Cron): `task { ... }`, scheduled with `runs`.
 */
package object dsl {
  def task(body: => Any): CronTask = new CronTask(() => body)
}
