-- Jobs: executions, their journal and their files
CREATE TABLE jobs (
  id INTEGER,
  nom VARCHAR,
  job_type VARCHAR
);
CREATE TABLE jobs_execution (
  id INTEGER,
  job_id INTEGER,
  codestatut INTEGER,
  duration INTEGER,
  execution_timestamp TIMESTAMP
);
CREATE TABLE jobs_journal (
  id BIGSERIAL,
  commentaire VARCHAR,
  valeur VARCHAR,
  execution_timestamp TIMESTAMP,
  station VARCHAR,
  job_execution_id BIGINT,
  nomfichier VARCHAR
);
CREATE TABLE jobs_execution_files (
  jobid BIGINT,
  jobexecutionid BIGINT,
  nomfichier VARCHAR,
  statut INTEGER,
  datedebut TIMESTAMP
);
